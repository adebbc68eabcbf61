/*
 * Shows the same web page as WebViewFragment, with nothing of its own.
 */
package br.com.cylazo.controllers

class MeusTreinoFragment : WebViewFragment()
