/*
 * Compiles each glob once into the default filesystem's path matcher and reports whether a path
 * matches any of them. An empty glob list matches nothing.
 */
package io.bidmachine.mender.scalafix

import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.Paths

/** Glob-based test-code classifier: a path is test code when it matches any of the globs. */
final case class TestPaths(globs: List[String]) {

    private val matchers = globs.map(glob => FileSystems.getDefault.getPathMatcher(s"glob:$glob"))

    /** Whether a path falls under a test glob. A relative path is re-rooted at `/` before matching, so the
      * globs are written against rooted paths.
      */
    def matches(path: Path): Boolean = {
        val rooted = Paths.get("/").resolve(path)
        matchers.exists(_.matches(rooted))
    }
}
