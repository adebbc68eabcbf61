/*
 * Robolectric tests that drive the app's screens and services against a local HTTP server started
 * once from stubs/dados.txt. prepara points the shared ConstantesService at that server before
 * each test, and tests needing a failed request switch apiRoot to fechado. Requests run on
 * background threads, so esperar sleeps and idles the main looper until posted callbacks have run,
 * and proxima checks which activity was started next.
 */
package controllers

import android.content.Intent
import android.os.*
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import br.com.cylazo.controllers.*
import br.com.cylazo.controllers.Auth.RecuperarSenhaActivity
import br.com.cylazo.database.*
import br.com.cylazo.models.*
import br.com.cylazo.services.*
import br.com.luareco.R.id.*
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import controllers.auth.LoginActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    companion object {
        /**
         * Port 0 asks for any free port; the actual port is read back from the server's address.
         */
        val api = "http://localhost:" + stubs.ServidorApi.iniciar(0, java.nio.file.Path.of("stubs/dados.txt")).address.port
    }
    val app = RuntimeEnvironment.getApplication()
    val cs = ConstantesService.instance
    /**
     * use closes the socket right after binding, so nothing listens on this port and connections
     * are refused, sending ApiService down its error path.
     */
    val fechado = "http://localhost:" + java.net.ServerSocket(0).use { it.localPort }
    val notificacoes get() = NotificacaoSQLite(app)

    /**
     * ConstantesService.instance outlives each test, so its fields are reset here; user id 42
     * matches the atleta=42 expected in the home URL.
     */
    @Before fun prepara() {
        FirebaseApp.initializeApp(app)
        cs.apiRoot = api
        cs.emp = "1"
        cs.paginaCadastro = "http://c.example"
        cs.usuario = Usuario().apply { id = "42"; emp = "1" }
    }

    fun esperar(condicao: () -> Boolean) {
        // Makes up to 501 checks 20 ms apart, about 10 s in all. On timeout it returns quietly and
        // the caller's assertion reports the failure.
        for (i in 0..500) if (condicao()) return else Thread.sleep(20).also { ocioso() }
    }
    fun esperarToast(texto: String) = esperar { toast() == texto }.also { assertEquals(texto, toast()) }
    /**
     * Advances the main looper clock by s seconds and runs what becomes due; with 0 it runs only
     * tasks already due.
     */
    fun ocioso(s: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(s))
    /**
     * Takes the next started intent off the queue, or null when there is none.
     */
    fun aberta() = shadowOf(app).nextStartedActivity
    inline fun <reified T> proxima(): Intent = aberta().also { assertEquals(T::class.java.name, it.component!!.className) }
    inline fun <reified T : AppCompatActivity> abrir(i: Intent = Intent()) = Robolectric.buildActivity(T::class.java, i).setup().get()
    fun AppCompatActivity.clicar(id: Int) = findViewById<View>(id).performClick()
    fun AppCompatActivity.escrever(id: Int, texto: String) = findViewById<EditText>(id).setText(texto)
    fun fragmento(a: AppCompatActivity) = a.supportFragmentManager.fragments.last()
    fun url(a: AppCompatActivity) = shadowOf(fragmento(a).view as WebView).lastLoadedUrl
    fun menu(a: AppCompatActivity) = a.findViewById<Toolbar>(action_bar).menu
    fun titulos(a: AppCompatActivity) = menu(a).findItem(menu).subMenu!!.let { m -> (0 until m.size()).map { "${m.getItem(it).title}" } }

    /**
     * Expects SplashActivity to derive paginaCadastro from apiRootWebView and, after one second,
     * to open LoginActivity with the title extra passed on.
     */
    @Test fun splashAbreLoginComOsExtras() {
        abrir<SplashActivity>(Intent().putExtra("title", "Oi"))
        assertEquals(cs.apiRootWebView + "/cadastro.php?tecnicoto=1&emp=1", cs.paginaCadastro)
        ocioso(1)
        assertEquals("Oi", proxima<LoginActivity>().getStringExtra("title"))
    }

    @Test fun loginSalvaUsuarioEDepoisEntraSozinho() {
        abrir<LoginActivity>(Intent().putExtra("link", "x")).apply {
            escrever(login_input_email, "atleta@clube.example")
            escrever(login_input_senha, "segredo")
            clicar(login_btn_entrar)
        }
        // The user row appears only after the login request answers on its own thread.
        esperar { UsuarioSQLite(app).findLast() != null }
        assertEquals("x", proxima<MainActivity>().getStringExtra("link"))
        assertEquals("42", UsuarioSQLite(app).findLast()!!.id)
        // With a user now stored, a second LoginActivity is expected to go to MainActivity by
        // itself; peek waits without consuming the intent.
        abrir<LoginActivity>()
        esperar { shadowOf(app).peekNextStartedActivity() != null }
        proxima<MainActivity>()
    }

    @Test fun loginRecusado() {
        val a = abrir<LoginActivity>()
        // Cases run in order: empty e-mail, empty password, then credentials the server refuses.
        for ((email, senha, aviso) in listOf(Triple("", "", "Informe o seu Login"), Triple("a@b", "", "Informe a sua Senha"), Triple("a@b", "x", "Email/Senha inválidos"))) {
            a.escrever(login_input_email, email)
            a.escrever(login_input_senha, senha)
            a.clicar(login_btn_entrar)
            esperarToast(aviso)
        }
        // The refused connection yields an ApiService message starting with Erro, and the button
        // is expected to be enabled again.
        cs.apiRoot = fechado
        a.clicar(login_btn_entrar)
        esperar { toast().startsWith("Erro") }
        assertTrue(toast().startsWith("Erro") && a.findViewById<View>(login_btn_entrar).isEnabled)
    }

    @Test fun cadastroRecuperacaoESobreNos() {
        val login = abrir<LoginActivity>()
        login.clicar(loginCadastrarButton)
        // Cadastre-se is not a name MainFragmentActivity handles, so the page is shown in a
        // WebViewFragment.
        val tela = abrir<MainFragmentActivity>(proxima<MainFragmentActivity>())
        assertEquals("Cadastre-se", tela.title)
        assertEquals(cs.paginaCadastro, url(tela))
        login.onOptionsItemSelected(menu(login).findItem(menu).subMenu!!.getItem(0))
        assertEquals("http://sportsclub.example/", aberta().dataString)
        login.clicar(loginRecuperarSenhaButton)
        val a = abrir<RecuperarSenhaActivity>(proxima<RecuperarSenhaActivity>())
        // A blank e-mail is refused locally with no request; a known e-mail gets the server's
        // success text and an unknown one its refusal.
        for ((email, resposta) in listOf("" to "Informe o seu e-mail", "atleta@clube.example" to "Senha enviada", "b@c" to "E-mail não encontrado")) {
            a.email.setText(email)
            a.enviar.performClick()
            esperarToast(resposta)
        }
    }

    @Test fun inicioEAbas() {
        val a = abrir<MainActivity>()
        assertTrue(url(a).endsWith("/home_app.php?emp=1&tecnicoto=1&app=2&atleta=42"))
        // Selecting a tab queues the fragment change, and ocioso runs it before the last fragment
        // is read.
        fun aba(id: Int) = fragmento(a.also { it.findViewById<BottomNavigationView>(navigation).selectedItemId = id; ocioso() })
        assertTrue(aba(nav_locais_treino) is LocaisTreinoFragment && aba(nav_cronometro) is CronometroFragment && aba(nav_calculadoras) is CalculadorasFragment)
        aba(nav_tabelas_ritmo)
        assertEquals(cs.ritmoUrlWebView, url(a))
        aba(nav_meus_treinos)
        assertTrue(url(a).contains("home_app"))
    }

    @Test fun menuDoServidorELogout() {
        UsuarioSQLite(app).add(Usuario())
        // With the server unreachable, only Logout is expected. After a pause and resume against
        // the working server, the server's menus are expected ahead of Logout.
        cs.apiRoot = fechado
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        esperar { titulos(c.get()).isNotEmpty() }
        assertEquals(listOf("Logout"), titulos(c.get()))
        cs.apiRoot = api
        c.pause().resume()
        esperar { titulos(c.get()).size > 1 }
        assertEquals(listOf("Ranking", "Quem Somos", "Eventos", "Locais de Treino", "Logout"), titulos(c.get()))
        // clickMenuItem takes a menu item id. Id 3 is expected to open Eventos in
        // MainFragmentActivity, and 1110 to empty the user table and return to LoginActivity.
        shadowOf(c.get()).clickMenuItem(3)
        assertEquals("Eventos", proxima<MainFragmentActivity>().getStringExtra("nome_tela"))
        assertTrue(cs.urlWebviewFragment.endsWith("eventos.php"))
        shadowOf(c.get()).clickMenuItem(1110)
        assertNull(UsuarioSQLite(app).findLast())
        proxima<LoginActivity>()
    }

    @Test fun cronometroContaParaEZera() {
        val f = CronometroFragment()
        abrir<MainFragmentActivity>().supportFragmentManager.beginTransaction().add(f, null).commitNow()
        val botoes = f.view as LinearLayout
        // Children 1, 2 and 3 are Iniciar, Parar and Zerar. The test starts and runs 5 s, stops
        // and waits 3 s, then starts again; the paused 3 s are not counted, so the display reads
        // 00:05.
        for ((botao, segundos) in listOf(1 to 5L, 2 to 3L, 1 to 0L)) botoes.getChildAt(botao).performClick().also { ocioso(segundos) }
        assertEquals("00:05", f.cronometro.text)
        botoes.getChildAt(3).performClick()
        assertEquals("00:00", f.cronometro.text)
    }

    @Test fun calculadoraDaORitmo() {
        val f = fragmento(abrir<MainFragmentActivity>(Intent().putExtra("nome_tela", "Calculadoras"))) as CalculadorasFragment
        // Child 2 is the button, after the two fields; 10 km in 50 min is 300 s per km, shown as
        // 5:00.
        val calcular = (f.view as LinearLayout).getChildAt(2)
        f.distancia.setText("10")
        f.tempo.setText("50")
        calcular.performClick()
        assertEquals("5:00 min/km", "${f.ritmo.text}")
        f.tempo.setText("0")
        calcular.performClick()
        assertEquals("Informe a distância e o tempo", "${f.ritmo.text}")
    }

    @Test fun locaisDeTreinoDaEmpresa() {
        val lista = fragmento(abrir<MainFragmentActivity>(Intent().putExtra("nome_tela", "Locais de Treino"))).view as ListView
        esperar { lista.count > 0 }
        // Each row holds a name and an address on two lines, in the server's order.
        assertEquals(listOf("Parque Central\nAv. Principal, 100", "Pista do Clube\nRua do Esporte, 25"), (0..1).map { lista.getItemAtPosition(it) })
    }

    @Test fun pushGuardadoMostradoEAvisadoAoSino() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val sino = menu(c.get()).findItem(pushs).actionView!!
        val contador = sino.findViewById<TextView>(txtCount)
        val dados = Bundle().apply { for (chave in listOf("id", "title", "message", "link")) putString(chave, if (chave == "id") "7" else "a.example") }
        // While the activity is paused the bell counter is expected to stay hidden, and resuming
        // is expected to show one unread notification.
        c.pause()
        Robolectric.buildService(NotificationService::class.java).create().get().onMessageReceived(RemoteMessage(dados))
        ocioso()
        assertEquals(View.GONE, contador.visibility)
        c.resume()
        assertEquals("1", "${contador.text}")
        // Notification 7 uses the payload id kept as row id. Its tap intent must target
        // SplashActivity and carry all four payload values as strings.
        val toque = shadowOf(shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).getNotification(7).contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, toque.component!!.className)
        assertEquals(dados.keySet().map { dados.getString(it) }, dados.keySet().map { toque.getStringExtra(it) })
        // Row 8 is newer, so it sits at list position 0. Opening it marks it read while 7 stays
        // unread, giving true, false in id-descending order.
        notificacoes.add(Notificacao(8, "Nova", "b"))
        sino.performClick()
        abrir<NotificacoesActivity>(proxima<NotificacoesActivity>()).lista.performItemClick(null, 0, 0)
        assertEquals("Nova", abrir<VerNotificaoActivity>(proxima<VerNotificaoActivity>()).title)
        assertEquals(listOf(true, false), notificacoes.findAll().map { it.lido })
    }

    @Test fun pushAberto() {
        notificacoes.add(Notificacao(7, "Treino", "Amanhã"))
        val push = Intent().putExtra("title", "Treino").putExtra("message", "Amanhã")
        // Push extras with an id are expected to forward to VerNotificaoActivity. Recreating an
        // activity opened from a push is expected not to start it a second time.
        abrir<MainActivity>(Intent(push).putExtra("id", "7"))
        assertEquals("Amanhã", proxima<VerNotificaoActivity>().getStringExtra("message"))
        Robolectric.buildActivity(MainActivity::class.java, push).setup().recreate()
        proxima<VerNotificaoActivity>()
        assertNull(aberta())
        assertEquals("http://a.example", url(abrir<MainActivity>(Intent(push).putExtra("link", "a.example"))))
        assertTrue(url(abrir<MainActivity>(Intent(push).putExtra("link", "não é link"))).contains("home_app"))
        // Four stored notifications are expected by now, every one marked read.
        assertEquals(List(4) { true }, notificacoes.findAll().map { it.lido })
    }
}
