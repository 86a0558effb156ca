package io.bidmachine.mender.scalafix

import java.nio.file.Paths

import scala.meta._

/** The rules behind each finding, run on parsed trees without scalafix. */
class CommentChecksSuite extends munit.FunSuite {

    /**
     * Built from `default`, so `testPaths` and `permalinkPattern` keep their default values.
     */
    private val AllOn = CommentAllowlistConfig.default.copy(
        dividers = true, testEndOfLine = true, mainEndOfLine = true, memberComments = true,
        bodyComments = true, scaladocPlacement = true, todoFormat = true
    )

    /** Each finding of main code as `<check>@<line>`, lines counted from 1. */
    private def checks(code: String): List[String] =
        // `false` marks the code as main code. `.get` throws if the snippet does not parse.
        CommentChecks.violations(dialects.Scala3(code).parse[Source].get, false, AllOn).map(v => s"${v.check}@${v.position.startLine + 1}")

    test("violations gives the findings of a parsed tree with their positions") {
        val code   = "object A {\n  val x = 1 // why\n}\n"
        val found  = CommentChecks.violations(dialects.Scala3(code).parse[Source].get, false, AllOn)
        // The position covers exactly the comment text, not the code before it.
        assertEquals(found.map(v => (v.check, v.position.text)), List((Check.MainEndOfLine, "// why")))
    }

    test("the first matching check wins: divider, then permalink, then Scaladoc placement") {
        val link = "https://github.com/example-org/r/blob/main/A.scala"
        assertEquals(
            checks(s"// ---- $link ----\n/** See $link */\nobject A {\n  def f = {\n    /** In a body. */\n    1\n  }\n}\n"),
            List("Divider@1", "Permalink@2", "ScaladocInBody@5")
        )
        // Scaladoc on a class, on a constructor parameter and among modifiers is all allowed.
        assertEquals(
            checks("/** On a class. */\nclass A(\n  /** On a parameter. */\n  x: Int\n) {\n  private /** Among modifiers. */ def f = 1\n}\n"),
            Nil
        )
    }

    test("placement: end of line wins over member; before a member or parameter is member; in a body is body") {
        // The comment after `object A {` counts as end of line. A comment before a parameter
        // counts as a member comment, and one inside a `case` body counts as a body comment.
        assertEquals(
            checks(
                """object A { // trailing a declaration
                  |  // before a member
                  |  def f(
                  |    // before a parameter
                  |    x: Int
                  |  ): Int = {
                  |    // in a method body
                  |    x match {
                  |      case 1 =>
                  |        // in a case body
                  |        x
                  |    }
                  |  }
                  |}
                  |""".stripMargin
            ),
            List("MainEndOfLine@1", "MemberComment@2", "MemberComment@4", "BodyComment@7", "BodyComment@10")
        )
    }

    test("comment kinds: directives pass; a one-line Scaladoc rule is a divider, a multi-line one is not") {
        assertEquals(
            checks("// scalafix:off\n// format: on\n/** ======== */\n/**\n * ========\n * Text.\n */\nobject A\n"),
            List("Divider@3")
        )
    }

    test("the TODO form: a valid date, an upper-case ticket and a space after the colon") {
        assertEquals(
            checks(
                "// TODO(2026-12-01, BE-123): valid\n// TODO(2026-02-30, BE-1): impossible date\n" +
                    "// FIXME(2026-12-01, be-1): lower-case ticket\n// TODO(2026-12-01, BE-1):no space\nobject A\n"
            ),
            List("TodoFormat@2", "TodoFormat@3", "TodoFormat@4")
        )
    }

    test("test paths: a relative path is rooted before matching; an empty list matches nothing") {
        assert(TestPaths(List("**/src/test/**")).matches(Paths.get("src/test/scala/A.scala")))
        assert(!TestPaths(Nil).matches(Paths.get("/p/src/test/scala/A.scala")))
    }
}
