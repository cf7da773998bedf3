// Stand-in for the IDE host: a filter of console output (the stand-in console applies none).
package com.intellij.execution.filters

interface Filter
