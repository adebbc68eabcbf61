/*
 * SQLite store for received push notifications: add inserts, setLido flags one row read,
 * countNaoLidos counts unread rows and findAll lists all rows, highest id first. Each method opens
 * the database and closes it with use before returning.
 */
package br.com.cylazo.database

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import br.com.cylazo.models.Notificacao

class NotificacaoSQLite(context: Context) : SQLiteOpenHelper(context, "notificacao.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE notificacao (id INTEGER PRIMARY KEY AUTOINCREMENT, titulo TEXT, mensagem TEXT, data TEXT, lido INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun add(notificacao: Notificacao): Long {
        val valores = ContentValues()
        // A positive id is kept as the row key, so a push with id 7 is stored as 7; 0 lets
        // AUTOINCREMENT choose the key. An id already present makes insert return -1.
        if (notificacao.id > 0) valores.put("id", notificacao.id)
        valores.put("titulo", notificacao.titulo)
        valores.put("mensagem", notificacao.mensagem)
        valores.put("data", notificacao.data)
        // The Boolean is stored as 1 or 0, which findAll and countNaoLidos compare against.
        valores.put("lido", notificacao.lido)
        return writableDatabase.use { it.insert("notificacao", null, valores) }
    }

    fun setLido(id: Int) = writableDatabase.use { it.execSQL("UPDATE notificacao SET lido = 1 WHERE id = ?", arrayOf(id)) }

    fun countNaoLidos(): Int = readableDatabase.use {
        DatabaseUtils.queryNumEntries(it, "notificacao", "lido = 0").toInt()
    }

    fun findAll(): List<Notificacao> = readableDatabase.use { db ->
        db.query("notificacao", null, null, null, null, null, "id DESC").use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                // Columns are read by position, in CREATE TABLE order, because the query asks for
                // all columns.
                Notificacao(it.getInt(0), it.getString(1), it.getString(2), it.getString(3), it.getInt(4) == 1)
            }.toList()
        }
    }
}
