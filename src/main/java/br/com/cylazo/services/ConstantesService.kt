/*
 * Process-wide singleton holding the company code, key, current user and base URLs, plus builders
 * for API URLs and a launcher for web screens. Its mutable fields are read by the screens and
 * services.
 */
package br.com.cylazo.services

import android.content.Context
import android.content.Intent
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.models.Usuario
import java.net.URLEncoder

class ConstantesService private constructor() {

    enum class Telas(val nome: String) {
        LocaisTreino("Locais de Treino"), Calculadoras("Calculadoras"), Fotos("Fotos"), Feedback("Feedback"), Avisos("Avisos")
    }

    var emp = ""
    var key = ""
    var usuario = Usuario()
    var logged = false
    var paginaCadastro = ""
    var urlWebviewFragment = ""
    var apiRoot = "http://www.system.example/novo/interface"
    /**
     * Copied from apiRoot once, at construction; later changes to apiRoot do not reach it.
     */
    var apiRootWebView = apiRoot
    val ritmoUrlWebView get() = "$apiRootWebView/tabelas_ritmo.php"

    /**
     * Only the values are URL-encoded: url("login.php", "email" to "a b") gives
     * apiRoot/login.php?email=a+b. With no pairs, the URL ends in a bare question mark.
     */
    fun url(pagina: String, vararg parametros: Pair<String, String>) = "$apiRoot/$pagina?" +
        parametros.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }

    fun getLoginUrl(usuario: Usuario) = url("login.php", "email" to usuario.email, "senha" to usuario.senha,
        "emp" to emp, "key" to key, "token_push" to usuario.token_push)

    /**
     * The URL travels through the shared field rather than the intent, so it is set before the
     * activity starts. A titulo of Locais de Treino or Calculadoras opens that fragment instead of
     * the page.
     */
    fun showWebView(context: Context, url: String, titulo: String) {
        urlWebviewFragment = url
        context.startActivity(Intent(context, MainFragmentActivity::class.java).putExtra("nome_tela", titulo))
    }

    companion object {
        @JvmField
        val instance = ConstantesService()

        fun getInstance() = instance
    }
}
