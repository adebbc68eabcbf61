/*
 * Pace calculator: two numeric fields and a button turn a distance in kilometres and a time in
 * minutes into a minutes:seconds per kilometre text.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class CalculadorasFragment : Fragment() {

    lateinit var distancia: EditText
    lateinit var tempo: EditText
    lateinit var ritmo: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        distancia = campo("Distância (km)")
        tempo = campo("Tempo (minutos)")
        ritmo = TextView(requireContext())
        val calcular = Button(requireContext())
        calcular.text = "Calcular ritmo"
        calcular.setOnClickListener { calcular() }
        for (view in listOf(distancia, tempo, calcular, ritmo)) layout.addView(view)
        return layout
    }

    private fun campo(dica: String) = EditText(requireContext()).apply { hint = dica }

    private fun calcular() {
        // Empty or non-numeric input becomes 0.0, which the check below turns into the prompt
        // instead of a division by zero.
        val km = distancia.text.toString().toDoubleOrNull() ?: 0.0
        val minutos = tempo.text.toString().toDoubleOrNull() ?: 0.0
        // Pace is rounded to whole seconds per km and then split. For 10 km in 50 min, 50*60/10 =
        // 300 s, 300/60 = 5 and 300%60 = 0, so it shows 5:00 min/km; %02d pads 7 s to 07.
        ritmo.text = if (km <= 0 || minutos <= 0) "Informe a distância e o tempo"
            else Math.round(minutos * 60 / km).let { String.format("%d:%02d min/km", it / 60, it % 60) }
    }
}
