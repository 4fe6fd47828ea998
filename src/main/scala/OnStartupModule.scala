/*
 * Consumes log messages from the log topic. Each JSON message is formatted into one line and
 * written to the Play logger at the level chosen by its routing key. The line is then forwarded,
 * with a level prefix, to Graylog.
 */
import fr.aquasys.rabbitmq.api.Topic
import fr.aquasys.rabbitmq.api.constant.LogRouting._
import play.api.Logger
import play.api.libs.json.JsValue

@javax.inject.Singleton
class OnStartupModule  extends Topic {
  override def initTopic(): (String, (String, JsValue) => Unit) =
    LOG_TOPIC -> ((routingKey: String, message: JsValue) => {
      // Any key containing "debug" also adds the function name, so {"function":"f","class":"C"}
      // gives "f in C".
      val log = if(routingKey.contains("debug")) print(message, true) else print(message)
      val level = routingKey match {
        case "log.info" =>
          Logger.info(log)
          "INFO "
        case "log.warn" =>
          Logger.warn(log)
          "WARNING "
        case "log.error" =>
          Logger.error(log)
          "ERROR "
        case "log.debug" =>
          Logger.debug(log)
          "DEBUG "
        // Keys other than the four exact ones, such as "log.trace", are logged at trace and tagged
        // UNKNOWN LEVEL.
        case _ =>
          Logger.trace(log)
          "UNKNOWN LEVEL "
      }
      SendGraylog.sendTopicGrayLog(level + log)
    })

  def print(json:JsValue, debug: Boolean): String = {
    "[" + ((json \ "version").asOpt[String] getOrElse "Unknown version") + "]" +
    " [" + ((json \ "user").asOpt[String] getOrElse (sys.env.getOrElse("APPLICATION_NAME", "Unknown user"))) + "]" +
    " " + ((json \ "service").asOpt[String] getOrElse "Unknown service") +
    " - " + (if(debug) ((json \ "function").asOpt[String] getOrElse "Unknown function") + " in " else "") +
    (json \ "class").asOpt[String].getOrElse("Unknown class") +
    " " + (json \ "message").asOpt[String].getOrElse("Unknown message")
  }

  def print(message: JsValue): String = {
    print(message, false)
  }
}
