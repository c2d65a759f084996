package app.export

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Coroutine body launched once the system allowed the write: writes the selected rows. */
class WriteRequestTask(
    private val fragment: ImageHostFragment,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        withContext(Dispatchers.Main) { fragment.writeSelected(fragment.requireContext()) }
}
