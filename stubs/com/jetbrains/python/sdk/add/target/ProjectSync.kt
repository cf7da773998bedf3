// Stand-in for the IDE host: project sync.
package com.jetbrains.python.sdk.add.target

interface ProjectSync
