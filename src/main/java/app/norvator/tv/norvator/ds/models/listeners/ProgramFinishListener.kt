/*
 * Callback contract whose one method receives a program identifier string.
 */
package app.norvator.tv.norvator.ds.models.listeners

interface ProgramFinishListener {
    fun onProgramFinished(programId: String)
}
