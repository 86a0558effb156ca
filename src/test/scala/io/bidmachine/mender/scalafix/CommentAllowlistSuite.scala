package io.bidmachine.mender.scalafix

import java.util.ServiceLoader

import scala.jdk.CollectionConverters._
import scala.meta.inputs.Input

import metaconfig.Conf
import metaconfig.typesafeconfig._
import scalafix.internal.patch.PatchInternals
import scalafix.v1._

/** The rule as scalafix runs it: found by name, configured from `.scalafix.conf`, then run on a file. */
class CommentAllowlistSuite extends munit.FunSuite {

  /**
   * All seven switches are on. The `testPaths` test strips the final `}` and appends a setting, so
   * this string must end with `}`.
   */
  private val AllOn =
    """CommentAllowlist {
      |  dividers = true, mainEndOfLine = true, testEndOfLine = true, memberComments = true
      |  bodyComments = true, scaladocPlacement = true, todoFormat = true
      |}""".stripMargin

  private val Sample =
    """package demo
      |
      |// ---------- Section ----------
      |/** Documented. */
      |object Main {
      |  // explains x
      |  val x = 1 // trailing
      |  /** See https://github.com/example-org/repo/blob/main/A.scala */
      |  def f(): Int = {
      |    // inside body
      |    /** doc in body */
      |    val y = 2
      |    y // scalafix:ok
      |  }
      |  // TODO: fix later
      |  // TODO(2026-12-01, BE-123): valid one
      |}
      |""".stripMargin

  /**
   * Each call runs a new service lookup and fails the test when no rule has that name.
   */
  private def loaded: Rule =
    ServiceLoader.load(classOf[Rule]).asScala.find(_.name.value == "CommentAllowlist").getOrElse(fail("rule not found"))

  private def configure(conf: String): metaconfig.Configured[Rule] =
    // `.get` throws if the HOCON does not parse. A section that parses but is rejected comes back
    // as a failed `Configured`.
    loaded.withConfiguration(Configuration().withConf(Conf.parseString(conf).get))

  /** Each finding as `<full id>@<line>`, lines counted from 1. */
  private def lint(conf: String, path: String, code: String): List[String] = {
    // The rule is run with no semantic information, so it has to be a `SyntacticRule`.
    val rule = configure(conf).get match {
      case r: SyntacticRule => r
      case r                => fail(s"$r is not syntactic")
    }
    val doc  = SyntacticDocument.fromInput(Input.VirtualFile(path, code))
    // Only this rule's diagnostics are kept. `startLine` counts from 0, so 1 is added.
    PatchInternals
      .syntactic(Map(rule.name -> rule.fix(doc)), doc, false)
      .diagnostics
      .filter(_.rule == rule.name)
      .map(d => s"${d.id.fullID}@${d.position.startLine + 1}")
  }

  test("scalafix finds the rule by name, and with no section reports nothing") {
    assert(loaded.description.startsWith("Rejects comments"))
    // The rule is listed but has no `CommentAllowlist` section, so every switch stays off and
    // nothing is reported.
    assertEquals(lint("rules = [CommentAllowlist]", "src/main/scala/Main.scala", Sample), Nil)
  }

  test("each switch reports its finding at its comment") {
    assertEquals(
      lint(AllOn, "src/main/scala/Main.scala", Sample),
      List(
        "CommentAllowlist.dividers@3",
        "CommentAllowlist.memberComments@6",
        "CommentAllowlist.mainEndOfLine@7",
        "CommentAllowlist.scaladocPlacement@8",
        "CommentAllowlist.bodyComments@10",
        "CommentAllowlist.scaladocPlacement@11",
        "CommentAllowlist.todoFormat@15"
      )
    )
  }

  test("testPaths decide test code, and a list given replaces the default") {
    val code = "object T {\n  def t = {\n    // step\n    1 // trailing\n  }\n}\n"
    assertEquals(lint(AllOn, "/p/src/test/scala/T.scala", code), List("CommentAllowlist.testEndOfLine@4"))
    assertEquals(lint(AllOn, "/p/src/main/scala/T.scala", code), List("CommentAllowlist.bodyComments@3", "CommentAllowlist.mainEndOfLine@4"))
    // The given list replaces the default. After that, `src/test` counts as main code, while
    // `src/it` counts as test code.
    val itOnly = AllOn.stripSuffix("}") + "testPaths = [\"**/src/it/**\"]\n}"
    assertEquals(lint(itOnly, "/p/src/it/scala/T.scala", code), List("CommentAllowlist.testEndOfLine@4"))
    assertEquals(lint(itOnly, "/p/src/test/scala/T.scala", code).last, "CommentAllowlist.mainEndOfLine@4")
  }

  test("permalinkPattern says what a permalink is") {
    val conf = "CommentAllowlist { scaladocPlacement = true, permalinkPattern = \"git\\\\.corp/\" }"
    val code = "/** See https://git.corp/x. */\nobject A\n/** See https://github.com/example-org/r/blob/m. */\nobject B\n"
    assertEquals(lint(conf, "A.scala", code), List("CommentAllowlist.scaladocPlacement@1"))
  }

  test("a bad section is refused with its reason") {
    // `swap` turns a refusal into a success, so accepting the section fails the test.
    def refusal(section: String): String = configure(s"CommentAllowlist $section").toEither.swap.getOrElse(fail("accepted")).msg
    assert(refusal("{ dividers = true, foo = 1 }").contains("'foo'"))
    val typed = refusal("{ dividers = 3, testPaths = 4 }")
    // Both fields have the wrong type. The message names the expected `Bool` type and must not
    // contain the text `value: 4`.
    assert(typed.contains("expected : Bool") && !typed.contains("value: 4"), typed)
    // A section that is a number, not an object, is refused with a message that mentions `Object`.
    assert(refusal("= 3").contains("Object"))
  }
}
