/*
 * Hosts one fragment chosen by the nome_tela extra, which also becomes the title. Locais de Treino
 * and Calculadoras get their own fragments; any other name, or none, gets a WebViewFragment.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.cylazo.services.ConstantesService.Telas

class MainFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val nomeTela = intent.getStringExtra("nome_tela") ?: ""
        title = nomeTela
        // After recreation the fragment manager restores the fragment itself, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            val fragment = when (nomeTela) {
                Telas.LocaisTreino.nome -> LocaisTreinoFragment()
                Telas.Calculadoras.nome -> CalculadorasFragment()
                else -> WebViewFragment()
            }
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
