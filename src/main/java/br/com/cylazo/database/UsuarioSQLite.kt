/*
 * Local table of logged-in users: add appends a row, findLast returns the most recently added row
 * and deleteAll empties the table. Each call opens and closes the database.
 */
package br.com.cylazo.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import br.com.cylazo.models.Usuario

class UsuarioSQLite(context: Context) : SQLiteOpenHelper(context, "usuario.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // _id only orders the rows. id holds the server's user id as text, and chave stores
        // Usuario.key.
        db.execSQL("CREATE TABLE usuario (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, nome TEXT, email TEXT, senha TEXT, emp TEXT, chave TEXT, logo TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun add(usuario: Usuario) = writableDatabase.use {
        it.execSQL("INSERT INTO usuario (id, nome, email, senha, emp, chave, logo) VALUES (?, ?, ?, ?, ?, ?, ?)",
            with(usuario) { arrayOf(id, nome, email, senha, emp, key, logo) })
    }

    /**
     * Returns the newest row by _id, or null when the table is empty; token_push is not stored, so
     * it comes back empty.
     */
    fun findLast(): Usuario? = readableDatabase.use { db ->
        db.rawQuery("SELECT id, nome, email, senha, emp, chave, logo FROM usuario ORDER BY _id DESC LIMIT 1", null).use { c ->
            if (!c.moveToFirst()) null else Usuario().apply {
                id = c.getString(0)
                nome = c.getString(1)
                email = c.getString(2)
                senha = c.getString(3)
                emp = c.getString(4)
                key = c.getString(5)
                logo = c.getString(6)
            }
        }
    }

    fun deleteAll() = writableDatabase.use { it.delete("usuario", null, null) }
}
