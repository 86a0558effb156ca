package io.bidmachine.mender.scalafix

import metaconfig.Configured
import scalafix.v1._

final class CommentAllowlist(config: CommentAllowlistConfig) extends SyntacticRule("CommentAllowlist") {
  def this() = this(CommentAllowlistConfig.default)

  override def description: String                                               = "Rejects comments other than tool directives, dated TODOs with a ticket, Scaladoc on declarations, and test steps"
  override def isLinter: Boolean                                                 = true
  override def withConfiguration(configuration: Configuration): Configured[Rule] =
    // An absent CommentAllowlist section keeps the current config, while a section that fails to
    // decode makes the Configured fail.
    configuration.conf.getOrElse("CommentAllowlist")(config).map(new CommentAllowlist(_))

  override def fix(implicit doc: SyntacticDocument): Patch = {
    // A document with no source path counts as main code.
    val isTest = SourcePath.of(doc.input).exists(TestPaths(config.testPaths).matches)
    Patch.fromIterable(CommentChecks.violations(doc.tree, isTest, config).map(v => Patch.lint(CommentDiagnostic(v))))
  }
}
