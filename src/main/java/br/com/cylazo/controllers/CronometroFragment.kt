/*
 * Stopwatch with start, stop and reset buttons. pausado carries the time already counted across a
 * stop, so the next start resumes instead of beginning at zero.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Chronometer
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

class CronometroFragment : Fragment() {

    lateinit var cronometro: Chronometer
    /**
     * Milliseconds counted before the last stop. It is 0 before the first start and after a reset.
     */
    private var pausado = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        cronometro = Chronometer(requireContext())
        layout.addView(cronometro)
        layout.addView(botao("Iniciar") {
            // Setting base that far back makes the display continue. After 5 s counted and a 3 s
            // pause, base = now - 5000, so it shows 00:05 again.
            cronometro.base = SystemClock.elapsedRealtime() - pausado
            cronometro.start()
        })
        layout.addView(botao("Parar") {
            pausado = SystemClock.elapsedRealtime() - cronometro.base
            cronometro.stop()
        })
        layout.addView(botao("Zerar") {
            cronometro.stop()
            pausado = 0
            cronometro.base = SystemClock.elapsedRealtime()
        })
        return layout
    }

    private fun botao(texto: String, acao: () -> Unit) = Button(requireContext()).apply {
        text = texto
        setOnClickListener { acao() }
    }
}
