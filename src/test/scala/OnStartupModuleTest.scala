/*
 * Checks that JSON published on the log topic exchange comes out of the Graylog queue as one
 * formatted line per message, with the level prefix picked from the routing key. The companion
 * object builds the Play application and a publishing channel once, lazily, for all tests. relay
 * publishes one message, then waits for the matching line through GraylogQueue.next, which gives
 * None after about five seconds.
 */
import com.rabbitmq.client.ConnectionFactory
import fr.aquasys.rabbitmq.api.constant.LogRouting.LOG_TOPIC
import org.junit.Assert.assertEquals
import org.junit.{Before, Test}
import play.api.inject.guice.GuiceApplicationBuilder

object OnStartupModuleTest {
  // Built as Play builds it: Module must start OnStartupModule, the log topic's subscriber.
  lazy val app = new GuiceApplicationBuilder().build()
  lazy val publisher = new ConnectionFactory().newConnection().createChannel()
}

class OnStartupModuleTest {
  import OnStartupModuleTest._

  @Before def reset(): Unit = {
    // Forcing the app before each test means its consumer is bound before anything is published;
    // RabbitMQ drops a topic message that no queue is bound to receive.
    app
    GraylogQueue.drain()
    SendGraylog.lastAttempt = None
  }

  private def relay(routingKey: String, json: String): Option[String] = {
    publisher.basicPublish(LOG_TOPIC, routingKey, null, json.getBytes)
    GraylogQueue.next()
  }

  @Test def relaysLogTopicMessageToGraylog(): Unit =
    assertEquals(Some("ERROR [1.0] [U] S - C failed"),
      relay("log.error", """{"version":"1.0","user":"U","service":"S","class":"C","message":"failed"}"""))

  @Test def forwardsEachLevelWithItsPrefix(): Unit = {
    val json = """{"version":"1.0","user":"U","service":"S","class":"C","function":"f","message":"m"}"""
    // As expected here, only debug keys print the function name: info, warn and the fallback omit
    // it, while app.debug keeps the function but gets the UNKNOWN LEVEL prefix.
    for ((key, line) <- Seq("log.info" -> "INFO [1.0] [U] S - C m", "log.warn" -> "WARNING [1.0] [U] S - C m",
        "log.debug" -> "DEBUG [1.0] [U] S - f in C m", "app.debug" -> "UNKNOWN LEVEL [1.0] [U] S - f in C m",
        "other" -> "UNKNOWN LEVEL [1.0] [U] S - C m"))
      assertEquals(Some(line), relay(key, json))
  }

  /**
   * An empty object takes every default, and the user falls back to tester rather than an Unknown
   * text.
   */
  @Test def printFillsUnknownDefaults(): Unit =
    assertEquals(Some("DEBUG [Unknown version] [tester] Unknown service - Unknown function in Unknown class Unknown message"),
      relay("log.debug", "{}"))
}
