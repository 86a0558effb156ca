package io.bidmachine.mender.scalafix

import java.time.LocalDate

import scala.meta._
import scala.util.Try

/** Applies the comment rules to one already-parsed source and returns the violations. Syntactic only (the
  * tokens stream): free of the scalafix `LintContext` and of any filesystem read.
  */
object CommentChecks {

    // A well-formed tracked remark: "TODO|FIXME(date, ID-123): body", the body starting right after the colon.
    private val TodoHeader = """(?s)^(?:TODO|FIXME)\((\d{4}-\d{2}-\d{2}), [A-Z][A-Z0-9]*-\d+\): \S.*""".r

    /** Every violation among this source's comments. */
    def violations(source: Tree, isTest: Boolean, config: CommentAllowlistConfig): List[Violation] = {
        // Compiled once per call, so every comment in the source reuses the same regex.
        val permalink = config.permalinkPattern.r
        // collect keeps only comment tokens, and flatten drops the comments judge returned None
        // for.
        source.tokens.toList.collect { case c: Token.Comment =>
            judge(c, source, isTest, config, permalink).map(Violation(_, c.pos))
        }.flatten
    }

    private def judge(
        comment:   Token.Comment,
        source:    Tree,
        isTest:    Boolean,
        config:    CommentAllowlistConfig,
        permalink: scala.util.matching.Regex
    ): Option[Check] =
        CommentKind.of(comment.text) match {
            case CommentKind.Directive => None
            case CommentKind.Todo    =>
                Some(Check.TodoFormat).filter(_ => config.todoFormat && !validTodo(CommentKind.body(comment.text)))
            case kind =>
                // First match wins: a divider is reported as a divider even if it holds a
                // permalink, and a permalink is reported even inside a Scaladoc that documents a
                // declaration.
                if (config.dividers && kind == CommentKind.Divider) Some(Check.Divider)
                else if (config.scaladocPlacement && permalink.findFirstIn(comment.text).isDefined) Some(
                    Check.Permalink
                )
                else if (kind == CommentKind.Scaladoc && Placement.documentsDeclaration(comment, source)) None
                else if (config.scaladocPlacement && kind == CommentKind.Scaladoc) Some(Check.ScaladocInBody)
                else
                    Placement.of(comment, source) match {
                        // End-of-line comments are split by whether the source is test code, and
                        // each side has its own switch.
                        case Placement.EndOfLine if isTest  => Some(Check.TestEndOfLine).filter(_ => config.testEndOfLine)
                        case Placement.EndOfLine            => Some(Check.MainEndOfLine).filter(_ => config.mainEndOfLine)
                        case Placement.Member                => Some(Check.MemberComment).filter(_ => config.memberComments)
                        // Body comments are never reported in test code, whatever bodyComments
                        // says.
                        case Placement.Body                  => Some(Check.BodyComment).filter(_ => config.bodyComments && !isTest)
                    }
        }

    /** `TODO|FIXME(<ISO date>, <ID-123>): <body>` — a valid calendar date and a body starting with a non-blank. */
    private def validTodo(body: String): Boolean = body match {
        case TodoHeader(date) => Try(LocalDate.parse(date)).isSuccess
        case _ => false
    }
}
