/*
 * Guice configuration that logs DATABASE_URL, or a placeholder, and eagerly instantiates
 * OnStartupModule at startup.
 */
import com.google.inject.AbstractModule
import play.Logger
import scala.util.Properties._

class Module extends AbstractModule {
  override def configure(): Unit = {
    Logger.info(envOrElse("DATABASE_URL", "no DATABASE_URL"))
    bind(classOf[OnStartupModule]).asEagerSingleton()
  }
}
