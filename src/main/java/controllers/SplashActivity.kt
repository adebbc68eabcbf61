/*
 * Shows the splash images, stores the company id and key from string resources in
 * ConstantesService, and opens LoginActivity carrying every launch extra as a string.
 * setApresentation cross-fades each pair of images with a TransitionDrawable using delayed Handler
 * posts, and calls itself once per pair. On the last image it waits 500 ms before moving on.
 */
package controllers

import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import br.com.cylazo.services.ConstantesService
import br.com.luareco.R

import controllers.auth.LoginActivity

import java.util.ArrayList

class SplashActivity : AppCompatActivity() {

    private val imgs = ArrayList<Drawable>()
    private var indexImg = 0
    private lateinit var nextScreen: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        ConstantesService.instance.emp = getString(R.string.id_emp_treino_online)
        ConstantesService.instance.key = getString(R.string.key_emp_treino_online)

        // Must come after emp is set, because the page address embeds it.
        ConstantesService.instance.paginaCadastro = ConstantesService.instance.apiRootWebView + "/cadastro.php?tecnicoto=1&emp=" + ConstantesService.instance.emp;
        nextScreen = Intent( this, LoginActivity::class.java)

        // Only one image is added, so setApresentation's first check is true and the splash simply
        // waits 500 ms.
        imgs.add(ContextCompat.getDrawable(this, R.drawable.splashscreen_1)!!)
        intent.extras?.let {
            for (key in it.keySet()) {
                val value = intent.extras?.get(key)

                Log.d("intent-extra-splash", "Key: " + key + " Value: " + value)
                // Values are copied as strings, so MainActivity's getInt("id") gives 0 and it
                // falls back to parsing the string id.
                nextScreen.putExtra(key, value.toString())
            }
        }

        setApresentation(2000, 1000)
    }


    private fun setApresentation(time: Int, transitionTime: Int) {
        // With n images, each step shows images i and i+1, starts the fade after time ms, and
        // moves on after time + transitionTime. With 2000 and 1000, each step lasts 3000 ms.
        if(indexImg == imgs.count() - 1) {
            Handler().postDelayed({
                startActivity(nextScreen)
                finish()
            },500)
        }
        else {
            val td = TransitionDrawable(arrayOf(imgs[indexImg], imgs[indexImg + 1]))
            findViewById<ImageView>(R.id.splash_image).setImageDrawable(td)
            Handler().postDelayed({ td.startTransition(transitionTime) }, time.toLong())
            Handler().postDelayed({
                indexImg++
                setApresentation(time, transitionTime)
            }, (time + transitionTime).toLong())
        }
    }
}
