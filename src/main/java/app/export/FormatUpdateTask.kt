package app.export

import android.content.Context
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Coroutine body launched when a format is chosen: converts the listed items again. */
class FormatUpdateTask(
    private val fragment: MetadataFragment,
    private val context: Context,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        fragment.convertMedia(context) { ArrayList(fragment.viewModel.items) }
}
