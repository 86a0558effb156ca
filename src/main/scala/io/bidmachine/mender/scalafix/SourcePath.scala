/*
 * Maps a scalameta Input to a java.nio Path. A virtual file's path string is turned into a Path as
 * is, and any input kind other than file, virtual file or slice yields None.
 */
package io.bidmachine.mender.scalafix

import java.nio.file.Path
import java.nio.file.Paths

import scala.annotation.tailrec
import scala.meta.inputs.Input

/** The filesystem path a parsed source came from, looking through slices to the input they cut from.
  * Returns `None` for an input that has no path.
  */
object SourcePath {

    @tailrec
    def of(input: Input): Option[Path] =
        input match {
            case f:  Input.File        => Some(f.path.toNIO)
            case vf: Input.VirtualFile => Some(Paths.get(vf.path))
            // Tail recursion unwraps nested slices until it reaches a non-slice input.
            case s:  Input.Slice       => of(s.input)
            case _                     => None
        }
}
