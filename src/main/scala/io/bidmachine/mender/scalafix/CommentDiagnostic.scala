package io.bidmachine.mender.scalafix

import scala.meta.inputs.Position

import scalafix.lint.Diagnostic
import scalafix.lint.LintSeverity

/** A [[Violation]] surfaced as a scalafix lint diagnostic. The diagnostic's category is the check's id; the
  * message is its remediation; it is always reported as an error.
  */
final case class CommentDiagnostic(violation: Violation) extends Diagnostic {
    override def message: String          = violation.check.message
    override def position: Position       = violation.position
    override def severity: LintSeverity   = LintSeverity.Error
    override def categoryID: String       = violation.check.id
}
