/*
 * Lists the training places for the company in ConstantesService.emp. The list is returned empty
 * and filled once the request to locais_treino.php answers, each entry showing the name and
 * address on two lines.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import org.json.JSONObject

class LocaisTreinoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val lista = ListView(requireContext())
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        lista.adapter = adapter
        val url = ConstantesService.instance.url("locais_treino.php", "emp" to ConstantesService.instance.emp)
        // ApiService posts this callback to the main thread, so filling the adapter, which
        // refreshes the list, happens on the UI thread.
        ApiService.getInstance().requestJson(requireContext(), url, object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                val locais = response.getJSONArray("locais")
                for (i in 0 until locais.length()) {
                    val local = locais.getJSONObject(i)
                    adapter.add(local.getString("nome") + "\n" + local.getString("endereco"))
                }
            }

            // On failure the list stays empty and no message is shown.
            override fun error(error: String) {}
        })
        return lista
    }
}
