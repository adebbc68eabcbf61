/*
 * Shows one notification's title and message from the intent extras and marks that notification
 * read in the local database.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.database.NotificacaoSQLite

class VerNotificaoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val mensagem = TextView(this)
        mensagem.text = intent.getStringExtra("message")
        setContentView(mensagem)
        // A missing or non-numeric id skips the update, but the text is still shown.
        intent.getStringExtra("id")?.toIntOrNull()?.let { NotificacaoSQLite(this).setLido(it) }
    }
}
