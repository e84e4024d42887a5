/*
 * Wraps one default Realm that holds all app data. Reads return live results, mostly sorted by id,
 * or null or default objects. Every write runs in executeTransaction, and per-item saves delete
 * the old rows in the same transaction that copies in the new ones. Tables that hold a single row,
 * the selected data and the new-app notice, go through replaceAll.
 */
package jp.co.cylavik.momatsuda.fortune.model;

import android.content.Context;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import jp.co.cylavik.momatsuda.fortune.model.realm.AppraisalHistoryParams;
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams;
import jp.co.cylavik.momatsuda.fortune.model.realm.IconAdParams;
import jp.co.cylavik.momatsuda.fortune.model.realm.NewAppInfoGeneratorParams;
import jp.co.cylavik.momatsuda.fortune.model.realm.PreResultSubMenuParams;
import jp.co.cylavik.momatsuda.fortune.model.realm.ProfileParams;
import jp.co.cylavik.momatsuda.fortune.model.realm.ResultImageParams;
import jp.co.cylavik.momatsuda.fortune.model.realm.ResultSubMenuParams;
import jp.co.cylavik.momatsuda.fortune.model.realm.SelectedDataParams;

/**
 * Every read and write of the app's stored data. Saving an itemcd's rows replaces its old rows.
 */
public class RealmManager {
    /**
     * A Realm instance belongs to the thread that opened it, so a RealmManager must be used on the
     * thread that built it.
     */
    private final Realm realm;

    public RealmManager(Context context) {
        // Realm.init must come before getDefaultInstance.
        Realm.init(context);
        realm = Realm.getDefaultInstance();
    }

    public RealmResults<ContentsInfoParams> getContentsInfo(String appCode) {
        return getContentsInfoQuery(appCode).findAll();
    }

    public ContentsInfoParams getContentsInfo(String appCode, String itemcd) {
        // findFirst returns null when no menu matches.
        return getContentsInfoQuery(appCode).equalTo("itemcd", itemcd).findFirst();
    }

    /**
     * Callers can chain further conditions or sorting onto the returned query.
     */
    public RealmQuery<ContentsInfoParams> getContentsInfoQuery(String appCode) {
        return realm.where(ContentsInfoParams.class).equalTo("appCode", appCode);
    }

    public void saveContentsInfo(String appCode, List<ContentsInfoParams> contents) {
        realm.executeTransaction(r -> {
            // Only this appCode's menus are deleted, and if a copy throws, executeTransaction
            // cancels and the old rows stay.
            getContentsInfo(appCode).deleteAllFromRealm();
            for (ContentsInfoParams params : contents) r.copyToRealm(params);
        });
    }

    public RealmResults<ProfileParams> getProfile() {
        // Sorted by id in ascending order, so the last element has the highest id.
        return realm.where(ProfileParams.class).findAll().sort("id", Sort.ASCENDING);
    }

    public ProfileParams getProfile(int id) {
        return realm.where(ProfileParams.class).equalTo("id", id).findFirst();
    }

    /** The newest profile, or null before the first registration. */
    public ProfileParams getLastProfile() {
        RealmResults<ProfileParams> profiles = getProfile();
        return profiles.isEmpty() ? null : profiles.last();
    }

    /** Stores the profile as the newest one, with the next id. */
    public void saveProfile(ProfileParams profile) {
        ProfileParams last = getLastProfile();
        // Ids continue from the newest profile: with profiles 1 to 3 stored, the new one gets 4,
        // and with none stored it gets 1.
        profile.setId(last == null ? 1 : last.getId() + 1);
        realm.executeTransaction(r -> r.copyToRealm(profile));
    }

    public RealmResults<ResultSubMenuParams> getResultSubMenu(String itemcd) {
        return realm.where(ResultSubMenuParams.class).equalTo("itemcd", itemcd).findAll().sort("id", Sort.ASCENDING);
    }

    public RealmResults<ResultImageParams> getResultImage(String itemcd) {
        return realm.where(ResultImageParams.class).equalTo("itemcd", itemcd).findAll().sort("orderNum", Sort.ASCENDING);
    }

    /**
     * The passed rows must already carry this itemcd, because later reads find them by it;
     * submenus and images are replaced together.
     */
    public void saveResult(String itemcd, List<ResultSubMenuParams> subMenus, List<ResultImageParams> images) {
        realm.executeTransaction(r -> {
            getResultSubMenu(itemcd).deleteAllFromRealm();
            getResultImage(itemcd).deleteAllFromRealm();
            for (ResultSubMenuParams params : subMenus) r.copyToRealm(params);
            for (ResultImageParams params : images) r.copyToRealm(params);
        });
    }

    public RealmResults<PreResultSubMenuParams> getPreResult(String itemcd) {
        return realm.where(PreResultSubMenuParams.class).equalTo("itemcd", itemcd).findAll().sort("id", Sort.ASCENDING);
    }

    public void savePreResult(String itemcd, List<PreResultSubMenuParams> subMenus) {
        realm.executeTransaction(r -> {
            getPreResult(itemcd).deleteAllFromRealm();
            for (PreResultSubMenuParams params : subMenus) r.copyToRealm(params);
        });
    }

    /** The index counts every stored appraisal, oldest first. */
    public AppraisalHistoryParams getAppraisalHistory(int index) {
        // index must lie between 0 and one less than the number of stored histories.
        return getAppraisalHistories().get(index);
    }

    public RealmResults<AppraisalHistoryParams> getAppraisalHistories() {
        return realm.where(AppraisalHistoryParams.class).findAll();
    }

    public boolean getAppraisalHistoryFound(String appCode, String itemcd, int profileId) {
        return realm.where(AppraisalHistoryParams.class).equalTo("appCode", appCode).equalTo("itemcd", itemcd)
                .equalTo("profileId", profileId).findFirst() != null;
    }

    public void saveAppraisalHistory(String appCode, String itemcd, int profileId) {
        // A repeat purchase of the same item for the same profile is skipped, which keeps the
        // first purchasedAt.
        if (getAppraisalHistoryFound(appCode, itemcd, profileId)) return;
        AppraisalHistoryParams params = new AppraisalHistoryParams();
        params.setAppCode(appCode);
        params.setItemcd(itemcd);
        params.setProfileId(profileId);
        // Stored as epoch milliseconds, in text.
        params.setPurchasedAt(String.valueOf(System.currentTimeMillis()));
        realm.executeTransaction(r -> r.copyToRealm(params));
    }

    public SelectedDataParams getSelectedData() {
        SelectedDataParams params = realm.where(SelectedDataParams.class).findFirst();
        // Without a stored row this returns an unmanaged default with index -1 and empty strings,
        // and that default is not saved.
        return params == null ? new SelectedDataParams() : params;
    }

    public void saveSelectedData(String appCode, String itemcd, String beforeViewName, int appraisalHistoryIndex) {
        SelectedDataParams params = new SelectedDataParams();
        params.setAppCode(appCode);
        params.setItemcd(itemcd);
        params.setBeforeViewName(beforeViewName);
        params.setSelectedAppraisalHistoryIndexNumber(appraisalHistoryIndex);
        // replaceAll keeps only this row.
        replaceAll(SelectedDataParams.class, params);
    }

    public RealmResults<IconAdParams> getIconAd() {
        return realm.where(IconAdParams.class).findAll();
    }

    public void saveIconAd(List<IconAdParams> iconAds) {
        realm.executeTransaction(r -> {
            // Clears every icon ad, so an empty list leaves none stored.
            r.delete(IconAdParams.class);
            for (IconAdParams params : iconAds) r.copyToRealm(params);
        });
    }

    /** Before the first save this is a stored notice whose version is "". */
    public NewAppInfoGeneratorParams getNewAppInfoGenerator() {
        NewAppInfoGeneratorParams params = realm.where(NewAppInfoGeneratorParams.class).findFirst();
        if (params == null) {
            params = new NewAppInfoGeneratorParams();
            // The first call returns this default object itself, and later calls return the stored
            // row.
            replaceAll(NewAppInfoGeneratorParams.class, params);
        }
        return params;
    }

    public void saveNewAppInfoGenerator(NewAppInfoGeneratorParams params) {
        replaceAll(NewAppInfoGeneratorParams.class, params);
    }

    /**
     * Deletes every row of clazz and stores params in one transaction, so the table holds exactly
     * one row.
     */
    private <E extends RealmObject> void replaceAll(Class<E> clazz, E params) {
        realm.executeTransaction(r -> {
            r.delete(clazz);
            r.copyToRealm(params);
        });
    }
}
