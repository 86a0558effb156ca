/*
 * Sorts each comment into one of three placements by where it lies in the parsed tree, and tells
 * whether it documents a declaration. The placement check works in order: any code earlier on the
 * comment's line decides the result first. Otherwise the smallest tree that contains the comment
 * decides it. That smallest tree is found by scanning every subtree's position range, and its type
 * is then checked against the node kinds that list declarations directly.
 */
package io.bidmachine.mender.scalafix

import scala.meta.*
import scala.meta.tokens.Token

/** Classifies where a comment sits: [[EndOfLine]] for a comment trailing code on its own line,
  * [[Member]] for one documenting a declaration in a template or parameter list, and [[Body]] for
  * anything else - a comment inside a method body or expression.
  */
sealed trait Placement

object Placement {

    /** The comment follows code on its own line. */
    case object EndOfLine extends Placement

    /** The comment documents a member declaration in a template, package, or parameter list. */
    case object Member extends Placement

    /** The comment sits inside a body, expression, or type - not on a member declaration nor at the
      * end of a line.
      */
    case object Body extends Placement

    /** Classifies the comment's placement within `source`. */
    def of(comment: Token.Comment, source: Tree): Placement =
        // End-of-line takes priority, so a comment trailing a declaration inside a class body is
        // still EndOfLine rather than Member.
        if codeBefore(comment) then EndOfLine
        else
            innermostEnclosing(comment, source)
                .fold[Placement](Member)(tree => if holdsDeclarations(tree) then Member else Body)

    /** Whether any source code precedes the comment on its line. */
    private def codeBefore(comment: Token.Comment): Boolean = {
        val text      = comment.input.text
        // On the first line `lastIndexOf` returns -1, so adding one gives line start 0.
        val lineStart = text.lastIndexOf('\n', comment.start - 1) + 1
        text.substring(lineStart, comment.start).trim.nonEmpty
    }

    /** The smallest [[Tree]] containing the comment - so that in `case Ok(v) => //|body` the
      * enclosing `case` is chosen over the enclosing member or pattern.
      */
    private def innermostEnclosing(comment: Token.Comment, source: Tree): Option[Tree] =
        source
            .collect { case tree if tree.pos.start <= comment.start && comment.end <= tree.pos.end && !inModifiers(comment, tree) =>
                tree
            }
            .foldLeft(Option.empty[Tree]) {
                // The earlier pick stays only if it is strictly smaller, so on equal spans the
                // tree visited later replaces it.
                case (Some(best), tree) if span(best) < span(tree) => Some(best)
                case (_, tree)                                     => Some(tree)
            }

    /** Whether the comment documents a declaration: the first non-trivia token after it starts a
      * declaration whose parent holds declarations, or the comment sits among such a declaration's
      * modifiers.
      */
    def documentsDeclaration(comment: Token.Comment, source: Tree): Boolean =
        source.tokens
            .find(token => token.start >= comment.end && !token.is[Token.Trivia])
            .exists { next =>
                source
                    .collect {
                        case tree: (Stat.WithMods | Term.Param)
                            if tree.parent.exists(holdsDeclarations) &&
                                (tree.pos.start == next.start || (tree.pos.start <= comment.start && comment.end <= tree.pos.end && inModifiers(comment, tree))) =>
                            tree
                    }
                    .nonEmpty
            }

    /** Whether the comment sits inside `tree`'s leading annotations/modifiers, i.e. before its
      * first child that is not a modifier.
      */
    private def inModifiers(comment: Token.Comment, tree: Tree): Boolean =
        tree match {
            case stat: Stat.WithMods =>
                // With no non-modifier child, `forall` on `None` yields true, so any comment
                // inside counts as among modifiers.
                stat.children.find(child => !child.is[Mod]).forall(comment.end <= _.pos.start)
            case _ => false
        }

    /** The character span of `tree`. */
    private def span(tree: Tree): Int = tree.pos.end - tree.pos.start

    /** Whether `tree`'s own text holds its declarations. */
    private def holdsDeclarations(tree: Tree): Boolean =
        tree match {
            // These nodes hold members, parameters or statements directly, unlike a method body.
            case _: (
                        Source | Pkg | Pkg.Body | Template | Template.Body | Term.ParamClause | Ctor.Primary | Defn.Class | Defn.Trait |
                            Defn.Object | Defn.Enum
                    ) => true
            case _ => false
        }
}
