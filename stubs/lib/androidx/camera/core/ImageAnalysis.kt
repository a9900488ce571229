// Stand-in for CameraX (androidx.camera), which no registry serves: the analysis use case. The
// stand-in camera streams no analysis frames, so an analyzer is kept but never called.
package androidx.camera.core

import android.util.Size

import java.util.concurrent.Executor

class ImageAnalysis private constructor() : UseCase() {

    private var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = analyzer
    }

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        /**
         * Resolution and rotation are dropped here, while CameraX's builder keeps them.
         */
        fun setTargetResolution(resolution: Size): Builder {
            return this
        }

        fun setTargetRotation(rotation: Int): Builder {
            return this
        }

        fun build(): ImageAnalysis {
            return ImageAnalysis()
        }
    }
}
