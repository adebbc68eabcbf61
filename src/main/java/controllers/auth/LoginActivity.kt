/*
 * Signs the user in against the API and, on success, opens the main screen. onCreate loads the
 * last saved user from the local SQLite store and wires the buttons. onResume may fire one
 * automatic login with that saved user, and login() then requests a JSON response and either
 * persists the user and moves on or restores the controls. The single usuario object is shared by
 * all these steps and filled in place, first from the inputs and then from the response. The
 * options menu opens other screens, a dialog or an external browser.
 */
package controllers.auth

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import br.com.cylazo.controllers.Auth.RecuperarSenhaActivity
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.WebViewFragment
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.NotificationService
import br.com.luareco.R

import com.google.firebase.iid.FirebaseInstanceId

import controllers.MainActivity

import org.json.JSONObject

class LoginActivity : AppCompatActivity(){
    /**
     * Assigned in onCreate before any click or onResume can read it; when nothing is saved it
     * falls back to a fresh Usuario.
     */
    private lateinit var usuario: Usuario
    /**
     * Ensures the stored credentials are tried at most once per activity instance; without it,
     * every return to the foreground, such as after a failed attempt, would submit them again.
     */
    private var loginSalvoTentado = false

    private val abrirCadastrar = object : View.OnClickListener{
        override fun onClick(v: View?) {
            ConstantesService.getInstance().showWebView(this@LoginActivity, ConstantesService.getInstance().paginaCadastro, "Cadastre-se")
        }
    }

    private val abrirRecuperarSenha = object : View.OnClickListener{
        override fun onClick(v: View?) {
            var intentObj = Intent(this@LoginActivity, RecuperarSenhaActivity::class.java)
            intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intentObj)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val webViewFragment = Intent(this, WebViewFragment::class.java)

        intent.extras?.let { extras ->
            for (key in extras.keySet()) {
                val value = intent.extras?.get(key)
                Log.d("intent-extra-login1", "Key: $key Value: $value")
                // Each extra is copied as a string; a null value becomes the text "null", since ""
                // + null concatenates that word.
                webViewFragment.putExtra(key, "" + value?.toString() )
            }
        }



        NotificationService.createChannel(this)
        // Cleared here so other code treats the session as logged out until a successful response
        // sets it back to true.
        ConstantesService.getInstance().logged = false

        // Recupera o usuário salvo
        usuario = UsuarioSQLite(this).findLast() ?: Usuario()
        // Ao pressionar o botao "Entrar" registra os eventos
        findViewById<AppCompatButton>(R.id.login_btn_entrar).setOnClickListener {
            // Whitespace-only input such as "  " counts as missing, and the email is checked
            // first, so at most one toast appears per click.
            if(findViewById<EditText>(R.id.login_input_email).text.isNullOrEmpty() || findViewById<EditText>(R.id.login_input_email).text.isNullOrBlank()){
                Toast.makeText(this@LoginActivity, "Informe o seu Login", Toast.LENGTH_LONG).show()
            }else if(findViewById<EditText>(R.id.login_input_senha).text.isNullOrEmpty() || findViewById<EditText>(R.id.login_input_senha).text.isNullOrBlank()){
                Toast.makeText(this@LoginActivity, "Informe a sua Senha", Toast.LENGTH_LONG).show()
            }else{
                // Written into the shared usuario before login() builds the request URL from it.
                usuario.email =  findViewById<EditText>(R.id.login_input_email).text.toString()
                usuario.senha = findViewById<EditText>(R.id.login_input_senha).text.toString()
                login()
            }
        }

        findViewById<AppCompatButton>(R.id.loginCadastrarButton).setOnClickListener(abrirCadastrar)

        findViewById<AppCompatButton>(R.id.loginRecuperarSenhaButton).setOnClickListener(abrirRecuperarSenha)
    }

    override fun onResume() {
        super.onResume()
        // The flag is set before calling login(), so an onResume that occurs while the request is
        // pending does not send it again.
        if(!loginSalvoTentado && usuario.email != "" && usuario.senha != "") {
            loginSalvoTentado = true
            // The fields are filled so that after a failed attempt the user can correct them
            // instead of retyping.
            findViewById<EditText>(R.id.login_input_email).setText(usuario.email)
            findViewById<EditText>(R.id.login_input_senha).setText(usuario.senha)
            login()
        }
    }

    private fun login(){
        // Disabled until a response arrives to prevent duplicate requests; the failure branches
        // enable it again, while success finishes the activity instead.
        findViewById<AppCompatButton>(R.id.login_btn_entrar).isEnabled = false
        findViewById<ProgressBar>(R.id.login_progress_bar).visibility = View.VISIBLE
        // An empty string is stored when no token is available yet.
        usuario.token_push = FirebaseInstanceId.getInstance().token ?: ""
        if(usuario.token_push != ""){
            println("IronDebug - TOKEN: ${usuario.token_push}")
        }
        // Obtem a url de Login com as credenciais do usuario
        val url = ConstantesService.getInstance().getLoginUrl(usuario)
        //verifica se email e senha estao corretos
        ApiService.getInstance().requestJson(this, url, object : ApiService.jsonCallBack{
            // faz a chamada passando um listener para a resposta da requisiçao ('callback')
            override fun success(response: JSONObject){
                // The status match ignores case, so "OK" passes; any other value takes the
                // invalid-credentials branch. If a key is missing, getString or getInt throws a
                // JSONException.
                if(response.getString("status").equals("ok", true)){
                    // preenche o usuario com as informaçoes do JSON
                    usuario.id = response.getInt("id").toString()
                    usuario.nome = response.getString("nome")
                    usuario.emp = response.getString("emp")
                    usuario.key = response.getString("key")
                    usuario.logo = response.getString("logo_emp")

                    //salvar usuario na base de dados
                    val usuarioDao = UsuarioSQLite(this@LoginActivity)
                    // Clearing before adding keeps a single stored user, so findLast in onCreate
                    // returns the one who just logged in.
                    usuarioDao.deleteAll()
                    usuarioDao.add(usuario)

                    // Published on the shared ConstantesService so other screens can read the
                    // session.
                    ConstantesService.getInstance().usuario = usuario
                    ConstantesService.getInstance().logged = true

                    findViewById<ProgressBar>(R.id.login_progress_bar).visibility = View.INVISIBLE

                    var intentObj = Intent(this@LoginActivity, MainActivity::class.java)

                    // This activity's extras are forwarded to MainActivity as strings; for
                    // example, an Int extra 5 arrives as "5".
                    intent.extras?.let { extras ->
                        for (key in extras.keySet()) {
                            val value = intent.extras?.get(key)
                            intentObj.putExtra(key, "" + value?.toString() )
                            Log.d("intent-extra-login2", "Key: $key Value: $value")
                        }
                    }

                    startActivity(intentObj)
                    // Finishing removes the login screen so that Back from MainActivity does not
                    // return here.
                    finish()
                }else{
                    findViewById<ProgressBar>(R.id.login_progress_bar).visibility = View.INVISIBLE
                    findViewById<AppCompatButton>(R.id.login_btn_entrar).isEnabled = true
                    Toast.makeText(this@LoginActivity, "Email/Senha inválidos", Toast.LENGTH_LONG).show()
                }
            }
            override fun error(error: String) {
                // The message text comes from ApiService unchanged.
                findViewById<AppCompatButton>(R.id.login_btn_entrar).isEnabled = true
                findViewById<ProgressBar>(R.id.login_progress_bar).visibility = View.INVISIBLE
                Toast.makeText(this@LoginActivity, error, Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu):Boolean {
        menuInflater.inflate(R.menu.popup_menu, menu)
        // Hides the first item and adds an item with id 1112 to the second item's submenu, which
        // is handled in onOptionsItemSelected.
        menu.getItem(0).isVisible = false
        menu.getItem(1).subMenu.add(0, 1112, 0, "Sobre Nós")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Opens MainFragmentActivity on the LocaisTreino screen and returns true to consume the
        // selection.
        if (item.itemId == 1110) {

            val intentObj = Intent(this, MainFragmentActivity::class.java)
            intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intentObj.putExtra("nome_tela", ConstantesService.Telas.LocaisTreino.nome)
            startActivity(intentObj)

            return true
        }

        if (item.itemId == 1111) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_patrocinadores)

            val window = dialog.window
            if (window != null) {
                // The dialog takes the current width of the login root layout and the full parent
                // height.
                window.setLayout(findViewById<RelativeLayout>(R.id.act_login).width, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            dialog.setTitle("Patrocinadores")
            dialog.show()
        }

        if (item.itemId == 1112) {

            // First tries to launch Chrome's component directly; if no such activity exists, the
            // ActivityNotFoundException falls back to a generic ACTION_VIEW that any browser can
            // handle.
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.component = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main")
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.data = Uri.parse("http://sportsclub.example/")
                startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                val webview = Intent(Intent.ACTION_VIEW, Uri.parse("http://sportsclub.example/"))
                startActivity(webview)
            }
        }

        // Ids 1111 and 1112 also reach this line, because their branches do not return.
        return super.onOptionsItemSelected(item)
    }
}
