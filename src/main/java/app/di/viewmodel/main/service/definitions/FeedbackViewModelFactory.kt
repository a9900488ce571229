/*
 * Supplies Koin with a FeedbackViewModel as a two-argument function of the resolving Scope and the
 * call's ParametersHolder; the parameters are never read.
 */
package app.di.viewmodel.main.service.definitions

import app.viewmodel.feedback.repository.FeedbackRepository
import com.dormevo.camera.cute.interest.model.FeedbackViewModel

import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function2

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object FeedbackViewModelFactory : Lambda<FeedbackViewModel>(2), Function2<Scope, ParametersHolder, FeedbackViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FeedbackViewModel {
        // The FeedbackRepository is looked up by class alone, passing no qualifier and no
        // parameters, so the scope's unqualified definition is used.
        return FeedbackViewModel(
            scope.get<FeedbackRepository>(
            FeedbackRepository::class, null, null
        ))
    }

}
