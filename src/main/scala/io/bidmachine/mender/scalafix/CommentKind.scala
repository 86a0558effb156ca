package io.bidmachine.mender.scalafix

import scala.util.matching.Regex

sealed trait CommentKind

object CommentKind {

  case object Directive extends CommentKind
  case object Todo extends CommentKind
  case object Scaladoc extends CommentKind
  case object Divider extends CommentKind
  case object Plain extends CommentKind

  private val DirectivePrefixes = // comment bodies starting with a tool directive
    Seq("scalafix:", "format:", "$COVERAGE-", "gitleaks:allow")
  private val TodoOpening = "(?is)^(TODO|FIXME)\\b.*".r
  private val DividerRun  = // run of 3+ ASCII punctuation/dash chars or 2+ box-drawing chars at the start or end
    "(?s)^[=\\-*#~]{3,}.*|.*[=\\-*#~]{3,}$|^[─━═┄┅┈┉╌╍]{2,}.*|.*[─━═┄┅┈┉╌╍]{2,}$".r

  def of(text: String): CommentKind = {
    val content = body(text)
    if (DirectivePrefixes.exists(content.startsWith)) Directive
    else if (TodoOpening.matches(content)) Todo
    else if (DividerRun.matches(content) && (!isScaladoc(text) || !content.contains('\n')))
      Divider // a scaladoc is never a divider unless its body is a single line
    else if (isScaladoc(text)) Scaladoc
    else Plain
  }

  private def isScaladoc(text: String): Boolean =
    text.startsWith("/**") && !text.startsWith("/**/")

  def body(text: String): String =
    if (text.startsWith("//")) text.drop(2).trim
    else
      // strip the delimiters, trim every line and drop the leading `*` of all lines after the first
      (text.stripPrefix(if (isScaladoc(text)) "/**" else "/*").stripSuffix("*/").linesIterator
        .toList match {
        case first :: rest => (first.trim :: rest.map(_.trim.stripPrefix("*"))).mkString("\n").trim
        case Nil           => ""
      })
}
