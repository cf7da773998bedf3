// Stand-in for the IDE host: marks members meant for tests.
package org.jetbrains.annotations

annotation class TestOnly
