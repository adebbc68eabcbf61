/*
 * Handles a Firebase data message. It stores the message as an unread notification dated today,
 * shows a system notification that opens SplashActivity with the payload extras, and sends a local
 * TO_PUSH_NOTIFICATION broadcast. The row id returned by add becomes the notification id, tying
 * the shown notification to its stored row.
 */
package br.com.cylazo.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.models.Notificacao
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import controllers.SplashActivity

class NotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val dados = remoteMessage.data
        // A missing or non-numeric id becomes 0, letting the database assign one; title and
        // message default to empty.
        val notificacao = Notificacao(dados["id"]?.toIntOrNull() ?: 0, dados["title"] ?: "", dados["message"] ?: "",
            DateFormatHelper().getFromFormat("dd/MM/yyyy"))
        // insert returns the row id: a given id of 7 comes back as 7, which notify and the request
        // code below reuse.
        notificacao.id = NotificacaoSQLite(this).add(notificacao).toInt()

        val abrir = Intent(this, SplashActivity::class.java)
        // Only keys present in the payload are copied; id is added as a string from the stored
        // row.
        for (chave in listOf("title", "message", "link")) dados[chave]?.let { abrir.putExtra(chave, it) }
        abrir.putExtra("id", notificacao.id.toString())
        // On Android 8 and later a notification is posted to a channel, so the channel must exist
        // before notify.
        createChannel(this)
        gerenciador(this).notify(notificacao.id, NotificationCompat.Builder(this, CANAL)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(notificacao.titulo)
            .setContentText(notificacao.mensagem)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, notificacao.id, abrir, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build())

        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("TO_PUSH_NOTIFICATION"))
    }

    companion object {
        private const val CANAL = "notificacoes"

        private fun gerenciador(context: Context) = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        fun createChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gerenciador(context).createNotificationChannel(NotificationChannel(CANAL, "Notificações", NotificationManager.IMPORTANCE_HIGH))
            }
        }

        /**
         * Cancels the notification shown under that id, which is the stored row id.
         */
        fun clearNotify(context: Context, id: Int) = gerenciador(context).cancel(id)
    }
}
