/*
 * Holds the running Application in a static field and starts Koin with one module of factories and
 * view models. If consent was stored on an earlier launch, Koin starts in onCreate; otherwise the
 * splash calls init after consent. init must run before any screen asks Koin for a view model.
 */
package com.dormevo.camera.cute.interest.app

import android.app.Application
import app.di.viewmodel.main.service.definitions.CoreDefinition
import app.di.viewmodel.main.service.definitions.FeedbackViewModelFactory
import app.di.viewmodel.main.service.definitions.HsAiViewModelFactory
import app.di.viewmodel.main.service.definitions.MainViewModelDefinition
import app.di.viewmodel.main.service.definitions.RepositoryDefinition
import app.di.viewmodel.main.service.definitions.ServiceDefinition
import app.di.viewmodel.main.service.definitions.SplashViewModelDefinition
import app.viewmodel.feedback.repository.FeedbackRepository
import app.viewmodel.feedback.repository.HsRepository
import com.dormevo.camera.cute.interest.util.SPUtils
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

class MQMyApplication : Application() {

    companion object {
        /**
         * If getMyApp is called before onCreate has run, this lateinit access throws.
         */
        private lateinit var myApp: Application

        /**
         * The running Application, set first thing in onCreate.
         */
        fun getMyApp(): Application {
            return myApp
        }
    }

    override fun onCreate() {
        super.onCreate()
        myApp = this
        // Consent was given on an earlier launch, so the splash will not call init itself.
        if (SPUtils.getInstance("app_config").getBoolean("agreement_status", false)) {
            init()
        }
    }

    /**
     * Starts Koin with the app's one module; later calls do nothing while Koin runs.
     */
    fun init() {
        // The check matters because startKoin throws if Koin is already running. This happens when
        // both onCreate and the splash reach init.
        if (GlobalContext.getOrNull() != null) {
            return
        }
        // androidContext makes this Application available to the definitions below.
        startKoin {
            androidContext(this@MQMyApplication)
            modules(module {
                // factory makes a fresh instance on every get(), so nothing here is shared between
                // requests.
                factory(definition = CoreDefinition.instance)
                factory(definition = RepositoryDefinition.instance)
                factory(definition = ServiceDefinition.instance)
                // get() resolves each repository's dependency by type from the definitions above.
                factory { FeedbackRepository(get()) }
                factory { HsRepository(get()) }
                // These view models are what screens obtain through Koin's getViewModel, as
                // FeedbackActivity does.
                viewModel(definition = MainViewModelDefinition.instance)
                viewModel(definition = SplashViewModelDefinition.instance)
                viewModel(definition = FeedbackViewModelFactory::invoke)
                viewModel(definition = HsAiViewModelFactory::invoke)
            })
        }
    }
}
