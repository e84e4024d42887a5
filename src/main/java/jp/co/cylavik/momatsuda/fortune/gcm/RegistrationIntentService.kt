/*
 * A started service that fetches an instance-ID token for Prefix.gcmSenderId and POSTs it as a
 * form, with the package name and os=android, to Prefix.gcmAddTermUrl, then stops itself.
 */
package jp.co.cylavik.momatsuda.fortune.gcm

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.google.android.gms.gcm.GoogleCloudMessaging
import com.google.android.gms.iid.InstanceID
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import jp.co.cylavik.momatsuda.fortune.Prefix

/**
 * Gets this install's push token and registers it at Prefix.gcmAddTermUrl, off the main thread.
 */
class RegistrationIntentService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // getToken blocks and the POST uses the network, and neither may run on the main thread,
        // so the work runs on its own thread.
        Thread {
            try {
                val token = InstanceID.getInstance(this).getToken(Prefix.gcmSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE)
                val body = "token=" + URLEncoder.encode(token, "UTF-8") + "&packagename=" + packageName + "&os=android"
                val connection = URL(Prefix.gcmAddTermUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                // Reading responseCode sends the request and waits for the server's answer.
                Log.d("RegistrationIntentService", "registered: " + connection.responseCode)
            } catch (e: Exception) {
                // Any failure is only logged, and nothing retries.
                Log.d("RegistrationIntentService", "registration failed: $e")
            }
            // stopSelf(startId) stops the service only when no later start has arrived.
            stopSelf(startId)
        }.start()
        // If the process dies, the system does not restart the service.
        return START_NOT_STICKY
    }
}
