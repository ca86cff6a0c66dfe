// Stand-in for activity-compose's ManagedActivityResultLauncher (androidx.activity.compose): launch(input) runs
// the contract on the input and hands its result to the callback, as the activity-result registry does when the
// launched request returns. No other activity is shown: the contract function gives the answer.
package androidx.activity.compose

class ManagedActivityResultLauncher<I, O>(
    private val contract: (I) -> O,
    private val onResult: (O) -> Unit,
) {
    fun launch(input: I) {
        onResult(contract(input))
    }
}
