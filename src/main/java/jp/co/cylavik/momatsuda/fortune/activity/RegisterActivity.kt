/*
 * Drives the registration form entirely by the names in Prefix.useProfiles. Each name is both a
 * view id in the layout and a ProfileParams property reached by reflection. Opening fills the form
 * from the newest profile. Saving validates the input, stores a fresh profile instead of editing
 * the old one, and closes the screen.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.showAlertDialog
import jp.co.cylavik.momatsuda.fortune.model.realm.ProfileParams

/**
 * Profile registration: a view per Prefix.useProfiles name, showing the newest profile; saving
 * stores a new newest profile.
 */
class RegisterActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_register, "プロフィール登録")
        // Caps both birthday fields at the expected digit count, so longer input cannot be typed.
        listOf("birthday", "targetBirthday").forEach { field<EditText>(it).filters = arrayOf(InputFilter.LengthFilter(Prefix.inputEditTextLength)) }
        // With no profile, the form stays empty. Otherwise a name such as birthday becomes a call
        // to getBirthday, and every listed property must be a String.
        realmManager.lastProfile?.let { profile ->
            Prefix.useProfiles.forEach { write(it, ProfileParams::class.java.getMethod("get" + it.capitalize()).invoke(profile) as String) }
        }
        findViewById<Button>(R.id.saveButton).setOnClickListener { save() }
    }

    private fun save() {
        val values = Prefix.useProfiles.associateWith { read(it) }
        // Only exactly inputEditTextLength digits pass, with nothing before or after them.
        val isDate = { value: String -> value.matches(Regex("\\d{${Prefix.inputEditTextLength}}")) }
        // Fields not starting with target are required; target fields may stay empty.
        val isOwnMissing = values.any { !it.key.startsWith("target") && it.value == "" }
        // getValue throws unless useProfiles lists targetBirthday, and the same holds for birthday
        // below.
        val targetBirthday = values.getValue("targetBirthday")
        // A partner birthday is optional, but when given it must be a valid digit string too.
        if (isOwnMissing || !isDate(values.getValue("birthday")) || targetBirthday != "" && !isDate(targetBirthday)) {
            showAlertDialog(this, "入力内容をご確認ください。", "お名前・性別と、8桁の生年月日（例：19900115）を入力してください。", "OK") {}
            return
        }
        realmManager.saveProfile(ProfileParams().also { profile ->
            values.forEach { ProfileParams::class.java.getMethod("set" + it.key.capitalize(), String::class.java).invoke(profile, it.value) }
        })
        // The first registration reruns the launch, which fetches the free results for it.
        if (realmManager.selectedData.beforeViewName == "LaunchToRegister") {
            presentNextActivity(this, Intent(this, LaunchActivity::class.java), false, "right")
        }
        finish()
    }

    /**
     * Resolves a view by its id name, so the layout ids must match the useProfiles names.
     */
    private fun <T : View> field(name: String): T = findViewById(resources.getIdentifier(name, "id", packageName))

    /** An EditText's text, or the caption of the checked gender ("" when none). */
    private fun read(name: String) = when (val view = field<View>(name)) {
        is RadioGroup -> findViewById<RadioButton>(view.checkedRadioButtonId)?.text?.toString() ?: ""
        else -> (view as EditText).text.toString().trim()
    }

    /**
     * Only the radio button whose caption equals the stored value is checked; an unknown value
     * leaves none checked.
     */
    private fun write(name: String, value: String) = when (val view = field<View>(name)) {
        is RadioGroup -> (0 until view.childCount).map { view.getChildAt(it) as RadioButton }.forEach { it.isChecked = it.text.toString() == value }
        else -> (view as EditText).setText(value)
    }
}
