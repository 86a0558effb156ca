/*
 * Decodes a config object of comment-allowlist switches from metaconfig `Conf`. The implicit
 * decoder accepts only an object. It first rejects any key missing from `Fields`, then hands the
 * object to `read`. `read` takes each field in a fixed order and uses the matching value from
 * `default` when a key is absent.
 */
package io.bidmachine.mender.scalafix

import metaconfig.Configured

/**
 * Seven boolean switches, a list of glob-style test path patterns, and a pattern held as a plain
 * string.
 */
final case class CommentAllowlistConfig(
  dividers:          Boolean,
  testEndOfLine:     Boolean,
  mainEndOfLine:     Boolean,
  memberComments:    Boolean,
  bodyComments:      Boolean,
  scaladocPlacement: Boolean,
  todoFormat:        Boolean,
  testPaths:         List[String],
  permalinkPattern:  String
)

object CommentAllowlistConfig {

  /**
   * Every switch is off here. `read` takes each missing key from this value, so an empty object
   * decodes to exactly `default`.
   */
  val default: CommentAllowlistConfig = CommentAllowlistConfig(
    dividers          = false,
    testEndOfLine     = false,
    mainEndOfLine     = false,
    memberComments    = false,
    bodyComments      = false,
    scaladocPlacement = false,
    todoFormat        = false,
    testPaths         = List("**/src/test/**"),
    permalinkPattern  = "github\\.com/example-org/[^/\\s]+/blob/"
  )

  /**
   * Must name every key `read` looks up. A key read but left out of this list would be reported as
   * an invalid field before `read` ever ran.
   */
  private val Fields: List[String] = List(
    "dividers",
    "testEndOfLine",
    "mainEndOfLine",
    "memberComments",
    "bodyComments",
    "scaladocPlacement",
    "todoFormat",
    "testPaths",
    "permalinkPattern"
  )

  implicit val decoder: metaconfig.ConfDecoder[CommentAllowlistConfig] =
    // Any `Conf` that is not an object falls outside the partial function and is rejected, with
    // "Object" given as the expected type.
    metaconfig.ConfDecoder.fromPartial[CommentAllowlistConfig]("Object") {
      case obj @ metaconfig.Conf.Obj(_) =>
        // `invalidFieldsOpt` yields an error only when unknown keys exist. For example, `{dividers
        // = true, foo = 1}` fails naming `foo`, and `read` never runs.
        metaconfig.ConfError
          .invalidFieldsOpt(obj.keys.filterNot(Fields.contains), Fields)
          .fold(read(obj).fold(Configured.notOk(_), Configured.ok(_)))(Configured.notOk(_))
    }

  /**
   * Fields are decoded one by one in declaration order, and the first failure is returned as is.
   * If both `dividers` and `testPaths` have bad values, only the `dividers` error surfaces.
   */
  private def read(obj: metaconfig.Conf.Obj): Either[metaconfig.ConfError, CommentAllowlistConfig] = {
    obj.getOrElse("dividers")(default.dividers).toEither match {
      case Left(err) => Left(err)
      case Right(dividers) =>
        obj.getOrElse("testEndOfLine")(default.testEndOfLine).toEither match {
          case Left(err) => Left(err)
          case Right(testEndOfLine) =>
            obj.getOrElse("mainEndOfLine")(default.mainEndOfLine).toEither match {
              case Left(err) => Left(err)
              case Right(mainEndOfLine) =>
                obj.getOrElse("memberComments")(default.memberComments).toEither match {
                  case Left(err) => Left(err)
                  case Right(memberComments) =>
                    obj.getOrElse("bodyComments")(default.bodyComments).toEither match {
                      case Left(err) => Left(err)
                      case Right(bodyComments) =>
                        obj.getOrElse("scaladocPlacement")(default.scaladocPlacement).toEither match {
                          case Left(err) => Left(err)
                          case Right(scaladocPlacement) =>
                            obj.getOrElse("todoFormat")(default.todoFormat).toEither match {
                              case Left(err) => Left(err)
                              case Right(todoFormat) =>
                                // A supplied list replaces the default glob entirely rather than
                                // adding to it.
                                obj.getOrElse("testPaths")(default.testPaths).toEither match {
                                  case Left(err) => Left(err)
                                  case Right(testPaths) =>
                                    obj.getOrElse("permalinkPattern")(default.permalinkPattern).toEither match {
                                      case Left(err) => Left(err)
                                      case Right(permalinkPattern) =>
                                        // Reached only after all nine lookups succeeded.
                                        Right(
                                          CommentAllowlistConfig(
                                            dividers          = dividers,
                                            testEndOfLine     = testEndOfLine,
                                            mainEndOfLine     = mainEndOfLine,
                                            memberComments    = memberComments,
                                            bodyComments      = bodyComments,
                                            scaladocPlacement = scaladocPlacement,
                                            todoFormat        = todoFormat,
                                            testPaths         = testPaths,
                                            permalinkPattern  = permalinkPattern
                                          )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
  }
}
