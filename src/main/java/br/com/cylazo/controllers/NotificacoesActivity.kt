/*
 * Lists the stored push notifications, newest first. The list is rebuilt on every resume, so rows
 * read or received meanwhile show up; tapping one opens VerNotificaoActivity with its id, title
 * and message.
 */
package br.com.cylazo.controllers

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.database.NotificacaoSQLite

class NotificacoesActivity : AppCompatActivity() {

    lateinit var lista: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Notificações"
        lista = ListView(this)
        setContentView(lista)
    }

    override fun onResume() {
        super.onResume()
        // findAll orders by id descending, and the adapter is built from the same list, so a
        // tapped position indexes the matching Notificacao.
        val notificacoes = NotificacaoSQLite(this).findAll()
        lista.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            notificacoes.map { it.titulo + "\n" + it.data })
        lista.setOnItemClickListener { _, _, posicao, _ ->
            val notificacao = notificacoes[posicao]
            startActivity(Intent(this, VerNotificaoActivity::class.java)
                .putExtra("id", notificacao.id.toString())
                .putExtra("title", notificacao.titulo)
                .putExtra("message", notificacao.mensagem))
        }
    }
}
