/*
 * Runs the main screen, where a bottom navigation bar swaps fragments into the main container and
 * an options submenu mixes entries from MenuService with fixed entries picked out by numeric item
 * ids. When launched with title and message extras, onCreate marks or stores a Notificacao as
 * read, then either opens a valid link extra in a WebViewFragment or forwards all extras to
 * VerNotificaoActivity. Callers pass the page to show through
 * ConstantesService.instance.urlWebviewFragment, setting it just before they create a
 * WebViewFragment. A local broadcast receiver, registered in onResume and removed in onPause,
 * refreshes the unread count on the notification icon.
 */
package controllers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import br.com.cylazo.controllers.CalculadorasFragment
import br.com.cylazo.controllers.CronometroFragment
import br.com.cylazo.controllers.LocaisTreinoFragment
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.MeusTreinoFragment
import br.com.cylazo.controllers.NotificacoesActivity
import br.com.cylazo.controllers.VerNotificaoActivity
import br.com.cylazo.controllers.WebViewFragment
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.models.Notificacao
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.ConstantesService.Telas
import br.com.cylazo.services.MenuService
import br.com.cylazo.services.NotificationService

import com.google.android.material.bottomnavigation.BottomNavigationView

import controllers.auth.LoginActivity

import kotlinx.android.synthetic.main.activity_main.*

import java.util.Date

open class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    private var optionMenu: SubMenu? = null
    /**
     * Tag of the last fragment given to changeFragment. onCreate looks it up while it still holds
     * its initial empty value, which is the tag given to the home WebViewFragment, so a restored
     * home fragment is not replaced a second time.
     */
    private var tagFragment: String = ""
    var pushReceiver: BroadcastReceiver? = null
    var notificacao = Notificacao()
    /**
     * Action view of the pushs menu item. It is null until onCreateOptionsMenu runs, so until then
     * updateIconPush changes nothing on screen.
     */
    private var pushIconView: View? = null

    /**
     * Built once, when the activity object is constructed, from the emp and id of
     * ConstantesService.instance.usuario. Later changes to that user do not reach this string.
     */
    var home_app: String = "http://www.system.example/novo/interface/home_app.php?emp=" +
        ConstantesService.instance.usuario.emp + "&tecnicoto=1&app=2&atleta=" +
        ConstantesService.instance.usuario.id

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(br.com.luareco.R.layout.activity_main)

        navigation.setOnNavigationItemSelectedListener(this)

        // A single empty state set matches every state, so white is used for icons and labels
        // whether they are selected or not.
        val states = arrayOf(intArrayOf())
        val colors = intArrayOf(Color.WHITE)
        val myList = ColorStateList(states, colors)

        navigation.setBackgroundColor(ContextCompat.getColor(this, br.com.luareco.R.color.colorPrimary))

        navigation.itemIconTintList = myList
        navigation.itemTextColor = myList

        if(supportFragmentManager.findFragmentByTag(tagFragment) == null) {
            ConstantesService.instance.urlWebviewFragment = home_app;
            changeFragment(WebViewFragment(), "")
        }

        if(intent.hasExtra("title") && intent.hasExtra("message")) {
            // A string id extra is marked read at once, and the code assumes it is numeric. toInt
            // throws on any other text.
            if(intent.getStringExtra("id") != null) {
                NotificacaoSQLite(this).setLido(intent.getStringExtra("id")!!.toInt())
            }
            val extras = intent.extras
            if (extras != null) {
                Log.d("intent-extra-push", "entrou2")
                supportActionBar?.title = extras.getString("title")
                val notificacaoDao = NotificacaoSQLite(this)

                if(intent.hasExtra("id")) {
                    // The id can arrive as an Int or as a String. getInt returns 0 when the value
                    // is not an Int, so 0 falls back to parsing the string. For example, an extra
                    // of "12" gives getInt 0, and then "12".toInt() gives 12.
                    val id: Int? = if (extras.getInt("id") == 0) {
                        extras.getString("id")?.toInt()
                    } else {
                        extras.getInt("id")
                    }
                    // Removes the shown system notification with this id before the Notificacao is
                    // rebuilt from the extras and marked read.
                    NotificationService.clearNotify(this, id!!)
                    notificacao = Notificacao(id,
                            extras.getString("title")!!,
                            extras.getString("message")!!)
                    notificacaoDao.setLido(notificacao.id)
                    Log.d("intent-extra-push", "entrou3")
                    Log.d("intent-extra-push", "notificacao.id: "+ notificacao.id)
                    Log.d("intent-extra-push", "extras.getString(title): "+ extras.getString("title"))
                    Log.d("intent-extra-push", "extras.getString(message): "+ extras.getString("message"))
                } else if (savedInstanceState == null) {
                    val dateFormatHelper = DateFormatHelper()
                    dateFormatHelper.setDate(Date())
                    notificacao = Notificacao(
                            0,
                            extras.getString("title")!!,
                            extras.getString("message")!!,
                            dateFormatHelper.getFromFormat("dd/MM/yyyy"),
                            true
                    )
                    notificacao.id = notificacaoDao.add(notificacao).toInt()
                    notificacaoDao.setLido(notificacao.id)
                    Log.d("intent-extra-push", "entrou4")
                }
            }
        }
        // A link extra takes priority over opening VerNotificaoActivity. It is used only if it
        // fully matches Patterns.WEB_URL, and otherwise nothing is opened.
        if(intent.hasExtra("link")) {
            if(isValidUrl(intent.getStringExtra("link")!!)) {

                ConstantesService.instance.urlWebviewFragment =  if(!intent.getStringExtra("link")!!.startsWith("http")) "http://" + intent.getStringExtra("link") else intent.getStringExtra("link")!!
                if (intent.hasExtra("title")) {
                    changeFragment(WebViewFragment(), intent.getStringExtra("title")!!)
                } else {
                    changeFragment(WebViewFragment(), "Aviso")
                }
                Log.d("intent-extra-main", "link: -" + intent.extras?.get("link") + "-")
            }

        }else  if(savedInstanceState == null && intent.hasExtra("title") && intent.hasExtra("message")) {
            // Runs only on first creation, so a recreated activity does not open the notification
            // screen again.
            val intentObj = Intent(this, VerNotificaoActivity::class.java)

            intent.extras?.let { extras ->
                for (key in extras.keySet()) {
                    val value = intent.extras?.get(key)
                    // Each value is passed on as its toString, so the receiving activity gets
                    // strings only, even for numeric extras.
                    intentObj.putExtra(key, value.toString())
                    Log.d("intent-extra-main", "Key: " + key + " Value: " + value)
                }
            }
            startActivity(intentObj)
        }
    }

    fun isValidUrl(url: String): Boolean {
        return Patterns.WEB_URL.matcher(url).matches()
    }

    override fun onResume() {
        super.onResume()

        // The unread count is read again on every resume, since notifications may have been read
        // elsewhere while this screen was hidden.
        updateIconPush()
        // The receiver is created once per activity instance and reused across resume and pause
        // cycles.
        if (pushReceiver == null) {
            pushReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    updateIconPush()
                }
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver!!,
                IntentFilter("TO_PUSH_NOTIFICATION"))

        //Attualizar o menu de erro ou ainda nao carregou.
        if(optionMenu != null) {
            // setMenu only adds items, so the submenu is cleared first or every entry would appear
            // twice.
            optionMenu!!.clear()
            setMenu()
        }
    }

    override fun onPause() {
        super.onPause()
        // Assumes onResume has already run, because that is what assigns pushReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver!!)
    }

    /**
     * Sets the badge from countNaoLidos. It hides the badge when the count is 0 and otherwise
     * shows the number, so a count of 3 shows "3".
     */
    private fun updateIconPush() {

        val txtNotificao = pushIconView?.findViewById<TextView>(br.com.luareco.R.id.txtCount)

        val notificacaoDao = NotificacaoSQLite(this)
        val count: Int = notificacaoDao.countNaoLidos()

        if(count == 0) txtNotificao?.visibility = View.GONE
        else {
            txtNotificao?.visibility = View.VISIBLE
            txtNotificao?.text = "$count"
        }

    }

    /**
     * The transaction is not added to the back stack, so Back leaves the activity instead of
     * returning to the previous fragment. commitAllowingStateLoss lets this run after state has
     * been saved, but such a change is not kept if the activity is restored.
     */
    private fun changeFragment(fragment : Fragment, tag: String) {
        this.tagFragment = tag
        supportFragmentManager
                .beginTransaction()
                .replace(br.com.luareco.R.id.mainContainer, fragment, tag)
                .commitAllowingStateLoss()
    }


    /**
     * Every tab change rebuilds the options submenu before the swap. Returning true marks the
     * tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if(optionMenu != null) {
            optionMenu!!.clear()
            setMenu()
        }
        when (item.itemId) {
            br.com.luareco.R.id.nav_locais_treino -> {
                changeFragment(LocaisTreinoFragment(), "LocaisTreino")
            }
            br.com.luareco.R.id.nav_cronometro -> {
                changeFragment(CronometroFragment(), "Cronometro")
            }
            br.com.luareco.R.id.nav_tabelas_ritmo -> {
                ConstantesService.instance.urlWebviewFragment = ConstantesService.instance.ritmoUrlWebView;
                changeFragment(WebViewFragment(), "Tabelas de Ritmo")
            }
            br.com.luareco.R.id.nav_calculadoras -> {
                changeFragment(CalculadorasFragment(), "Calculadoras")
            }
            br.com.luareco.R.id.nav_meus_treinos -> {
                ConstantesService.instance.urlWebviewFragment = home_app;
                changeFragment(WebViewFragment(), "Meus Treinos")
            }
            else -> {
                // Any item id not listed above opens MeusTreinoFragment.
                changeFragment(MeusTreinoFragment(), "MeusTreinos")
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(br.com.luareco.R.menu.popup_menu, menu)
        // Depends on the layout of popup_menu: the pushs item must have an action view, and the
        // item at index 1 must own the submenu filled by setMenu.
        pushIconView = menu.findItem(br.com.luareco.R.id.pushs).actionView

        val item = menu.getItem(1)
        optionMenu = item.subMenu

        setMenu()

        pushIconView?.setOnClickListener {
            startActivity(Intent(this, NotificacoesActivity::class.java))
        }
        System.out.println("updateIconPush: entrou onCreateOptionsMenu")
        updateIconPush()

        return true
    }

    /**
     * Loads menus asynchronously and adds items only inside the callback, so the submenu stays
     * empty until the response arrives.
     */
    private fun setMenu() {

        if(optionMenu != null) {
            System.out.println("IronDebug - Menu Loading")

            MenuService.instance.getMenus(this, object : MenuService.Callback {
                override fun onResponse() {
                    if (MenuService.instance.menus.count() > 0) {
                        // Each server entry gets its position in MenuService.instance.menus as its
                        // item id, so onOptionsItemSelected can index the list with that id.
                        // Skipped entries still advance count to keep this alignment. For example,
                        // with ids "7" then "12", the entry "12" gets item id 1, which is
                        // menus[1].
                        var count: Int = 0
                        for (menuObj in MenuService.instance.menus) {
                            // These ids are left out of the options menu
                            if(menuObj.id == "34" || menuObj.id == "7" || menuObj.id == "29" || menuObj.id == "31") {

                            }else if(menuObj.id == "30") {
                                // Id "30" gets the fixed item id 1115, which onOptionsItemSelected
                                // handles with a fixed page instead of a list lookup.
                                optionMenu!!.add(0, 1115, 0, menuObj.nome)
                            }else if(menuObj.id == "32" || menuObj.id == "33") {

                            }else {
                                optionMenu!!.add(0, count, 0, menuObj.nome)
                            }
                            count++;
                        }
                    }
                    optionMenu!!.add(0, 1112, 0, "Locais de Treino")
                    // Logout is in group 1, separate from the content entries in group 0.
                    optionMenu!!.add(1, 1110, 0, "Logout")
                }

                // On failure, only Logout is offered.
                override fun onError() {
                    optionMenu!!.add(1, 1110, 0, "Logout")
                }
            })

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            br.com.luareco.R.id.pushs -> {
                val intent = Intent(this, NotificacoesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                return true
            }

            1110 -> {
                logoff()
                return true
            }

            1111 -> {
                showFragmentActivity(Telas.Calculadoras)
                return true
            }

            1112 -> {
                showFragmentActivity(Telas.LocaisTreino)
                return true
            }

            1113 -> {
                showFragmentActivity(Telas.Fotos)
                return true
            }

            1114 -> {
                ConstantesService.instance.showWebView(this, "http://www.portal.example", "Patrocinadores")
                return true
            }

            1115 -> {
                ConstantesService.instance.showWebView(this, "http://www.portal.example", "Quem Somos")
                return true
            }

            1116 -> {
                showFragmentActivity(Telas.Feedback)
                return true
            }

            1117 -> {
                showFragmentActivity(Telas.Avisos)
                return true
            }

            android.R.id.home -> {
                onBackPressed()
                return true
            }

            br.com.luareco.R.id.menu -> return true

            else -> {
                // Any other id is treated as a position in MenuService.instance.menus, matching
                // the ids that setMenu assigned.
                if(MenuService.instance.menus.count() > 0) {

                    val menu = MenuService.instance.menus[item.itemId]

                    ConstantesService.instance.showWebView(this, menu.url, menu.nome)
                    return true
                }
                return super.onOptionsItemSelected(item)
            }

        }
    }

    private fun logoff() {
        // Deletes every stored user before opening LoginActivity, then finishes this activity.
        UsuarioSQLite(this).deleteAll()
        val intentObj = Intent(this, LoginActivity::class.java)
        intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intentObj)
        finish()
    }

    /**
     * The chosen screen is passed to MainFragmentActivity as tela.nome under "nome_tela".
     */
    private fun showFragmentActivity (tela: Telas) {
        val intentObj = Intent(this, MainFragmentActivity::class.java)

        intentObj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intentObj.putExtra("nome_tela", tela.nome)

        startActivity(intentObj)
    }
}
