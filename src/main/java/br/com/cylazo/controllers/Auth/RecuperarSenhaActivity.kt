/*
 * Password recovery screen built in code. A click sends the typed e-mail and the company code from
 * ConstantesService to recuperar_senha.php through ApiService, then shows the server's msg field
 * or the connection error as a long toast.
 */
package br.com.cylazo.controllers.Auth

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import org.json.JSONObject

class RecuperarSenhaActivity : AppCompatActivity() {

    lateinit var email: EditText
    lateinit var enviar: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Recuperar senha"
        email = EditText(this)
        email.hint = "E-mail"
        enviar = Button(this)
        enviar.text = "Enviar"
        enviar.setOnClickListener { recuperar() }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(email)
        layout.addView(enviar)
        setContentView(layout)
    }

    private fun recuperar() {
        // A blank field stops here with a warning and no request is made; avisar returns Unit, so
        // it can serve as the return value.
        if (email.text.isNullOrBlank()) return avisar("Informe o seu e-mail")
        val url = ConstantesService.instance.url("recuperar_senha.php", "email" to email.text.toString(), "emp" to ConstantesService.instance.emp)
        ApiService.getInstance().requestJson(this, url, object : ApiService.jsonCallBack {
            // The status field is never read, so the text in msg is shown for both success and
            // refusal.
            override fun success(response: JSONObject) = avisar(response.getString("msg"))
            override fun error(error: String) = avisar(error)
        })
    }

    private fun avisar(mensagem: String) = Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show()
}
