/*
 * Loads whatever URL ConstantesService.urlWebviewFragment holds when the view is created, so
 * callers such as showWebView must set that field before the fragment appears.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import br.com.cylazo.services.ConstantesService

open class WebViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        // Without a client, tapped links would leave for the browser; this one keeps navigation
        // inside the view.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(ConstantesService.instance.urlWebviewFragment)
        return webView
    }
}
