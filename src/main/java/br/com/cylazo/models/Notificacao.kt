/*
 * Notification record where id 0 means no row key yet and data is already formatted text.
 */
package br.com.cylazo.models

class Notificacao(var id: Int = 0, var titulo: String = "", var mensagem: String = "", var data: String = "", var lido: Boolean = false)
