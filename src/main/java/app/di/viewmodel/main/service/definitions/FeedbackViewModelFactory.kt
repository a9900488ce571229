package app.di.viewmodel.main.service.definitions

import app.di.viewmodel.main.service.data.repository.FeedbackRepository
import com.dormevo.camera.cute.interest.model.FeedbackViewModel

import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function2

import u9f15u7229u7c3e.u9b1au9b1au9dd9u8c9cu7c72.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15 as Scope
import u9f15u7229u7c3e.u9b1au9b1au9dd9u8c9cu7c72.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u7229u98b1.u8836u9c45u9f15 as ParametersHolder

/**
 * The arity 2 passed to Lambda matches invoke, which takes a scope and a parameters holder.
 */
object FeedbackViewModelFactory : Lambda<FeedbackViewModel>(2), Function2<Scope, ParametersHolder, FeedbackViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): FeedbackViewModel {
        // A new FeedbackViewModel is built on every call, with its FeedbackRepository taken from
        // the scope by class.
        return FeedbackViewModel(
            p1.鬚鬚鷙貜籲<FeedbackRepository>(
            FeedbackRepository::class, null, null
        ))
    }

}
