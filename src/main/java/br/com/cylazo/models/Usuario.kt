/*
 * User fields as strings, all empty by default; token_push goes into the login URL but is not
 * saved locally.
 */
package br.com.cylazo.models

class Usuario {
    var id = ""
    var nome = ""
    var email = ""
    var senha = ""
    var emp = ""
    var key = ""
    var logo = ""
    var token_push = ""
}
