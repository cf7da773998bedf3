// Stand-in for the IDE host: a pair of values.
package com.intellij.openapi.util

class Pair<A, B>(val first: A, val second: B)
