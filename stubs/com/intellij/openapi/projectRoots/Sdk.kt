// Stand-in for the IDE host: an SDK and its data.
package com.intellij.openapi.projectRoots

interface SdkAdditionalData

/**
 * A plain class here; IntelliJ's Sdk is an interface.
 */
class Sdk(val sdkAdditionalData: SdkAdditionalData?)
