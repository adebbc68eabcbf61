/*
 * Fetches the server's menu entries for the current company, key and user into the shared menus
 * list, then calls back.
 */
package br.com.cylazo.services

import android.content.Context
import org.json.JSONObject

class MenuService {

    interface Callback {
        fun onResponse()
        fun onError()
    }

    class Menu(val id: String, val nome: String, val url: String)

    val menus = ArrayList<Menu>()

    fun getMenus(context: Context, callback: Callback) {
        val constantes = ConstantesService.instance
        val url = constantes.url("menus.php", "emp" to constantes.emp, "key" to constantes.key, "atleta" to constantes.usuario.id)
        ApiService.getInstance().requestJson(context, url, object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                val lista = response.getJSONArray("menus")
                // The list is cleared only after an answer arrives, so a failed request keeps the
                // previous entries.
                menus.clear()
                for (i in 0 until lista.length()) {
                    val menu = lista.getJSONObject(i)
                    menus.add(Menu(menu.getString("id"), menu.getString("nome"), menu.getString("url")))
                }
                // Called once the list is complete, on the main thread.
                callback.onResponse()
            }

            override fun error(error: String) = callback.onError()
        })
    }

    companion object {
        val instance = MenuService()
    }
}
