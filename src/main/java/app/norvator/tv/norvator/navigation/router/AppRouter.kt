package app.norvator.tv.norvator.navigation.router

import javax.inject.Inject

/** The screens' navigator, handed to them by the app's graph. */
class AppRouter @Inject constructor()
