// Stand-in for the IDE host: data contexts of components.
package com.intellij.ide

import com.intellij.openapi.actionSystem.*
import java.awt.Component
import java.awt.event.KeyEvent

class DataManager {
  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    generateSequence(component) { it.parent }.filterIsInstance<DataProvider>().firstNotNullOfOrNull { it.getData(dataId) }
  }

  companion object {
    private val instance = DataManager()

    fun getInstance(): DataManager = instance
  }
}

object IdeEventQueue {
  @Volatile var trueCurrentEvent: KeyEvent? = null
}
