/*
 * Defines the closed set of comment findings the linter reports, each pairing an id with the
 * message shown to the user. Ids are not unique: ScaladocInBody and Permalink both carry the same
 * id, so anything grouping findings by id merges them.
 */
package io.bidmachine.mender.scalafix

/**
 * Sealed so a match over the case objects is checked for completeness; extending Product with
 * Serializable keeps the inferred type of a mix of cases as Check.
 */
sealed abstract class Check(val id: String, val message: String) extends Product with Serializable

object Check {
  case object Divider       extends Check("dividers", "Delete this section divider. Group members with a trait, a companion object or an inner object.")
  case object TestEndOfLine extends Check(
        "testEndOfLine",
        "Move this end-of-line comment. On an assertion it becomes an munit clue; on any other step, an own-line Given/When/Then above it."
      )
  case object MainEndOfLine extends Check(
        "mainEndOfLine",
        "Move this comment to Scaladoc on the member it explains, or delete it if it restates the code."
      )
  case object MemberComment extends Check(
        "memberComments",
        "Move this comment into Scaladoc on the declaration below it, with @param for a parameter, or into the declaration's name."
      )
  case object BodyComment   extends Check(
        "bodyComments",
        "Move this comment to Scaladoc on the method it explains, extract the lines into a named method, or delete it."
      )
  case object ScaladocInBody extends Check(
        "scaladocPlacement",
        "Scaladoc documents declarations. Move this text to the enclosing member's Scaladoc, or delete it."
      )
  /**
   * Shares its id with ScaladocInBody and differs from it only by message.
   */
  case object Permalink extends Check(
        "scaladocPlacement",
        "Replace this permalink with a Scaladoc link: [[ClassName]] or [[ClassName.member]]."
      )
  case object TodoFormat extends Check(
        "todoFormat",
        "Give this TODO a deadline and a ticket: TODO(2026-12-01, BE-123): text."
      )
}
