package io.bidmachine.mender.scalafix

import scala.meta.inputs.Position

/** Where a rule is broken: the check that failed and the span in source it failed at. */
final case class Violation(check: Check, position: Position)
