// Stand-in for the IDE host: data contexts of components.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import java.awt.Component
import java.awt.event.KeyEvent

class DataManager {
  /** The data of the nearest providers from the component up through its parents. */
  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    generateSequence(component) { it.parent }.filterIsInstance<DataProvider>().firstNotNullOfOrNull { it.getData(dataId) }
  }

  companion object {
    private val instance = DataManager()

    @JvmStatic
    fun getInstance(): DataManager = instance
  }
}

/** The event the host is dispatching now; key handlers may ask for it. */
object IdeEventQueue {
  @Volatile var trueCurrentEvent: KeyEvent? = null
}
