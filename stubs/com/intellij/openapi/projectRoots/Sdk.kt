// Stand-in for the IDE host: an SDK (interpreter) and its additional data.
package com.intellij.openapi.projectRoots

interface SdkAdditionalData

class Sdk(val sdkAdditionalData: SdkAdditionalData?)
