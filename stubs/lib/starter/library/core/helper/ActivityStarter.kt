// Stand-in for the activity starter helper (starter.library.core.helper), which no registry
// serves: starts the screen with Android's own intent.
package starter.library.core.helper

import android.content.Context
import android.content.Intent

object ActivityStarter {

    fun start(context: Context, clazz: Class<*>) {
        context.startActivity(Intent(context, clazz))
    }

}
