/*
 * Publishes text lines to a Graylog RabbitMQ queue, opening a fresh connection for each message
 * through create and closing it after publishing. lastAttempt is shared state that holds off
 * reconnects after a failure.
 */
import com.rabbitmq.client.{ConnectionFactory, Connection}
import org.joda.time.DateTime
import play.Logger

object SendGraylog {

  var lastAttempt:Option[DateTime] = None

  // After a failed connection, no new attempt is made for one hour
  def create(): Option[Connection] = {
    // A failure recorded at time T gives None until T plus one hour, and messages sent in that
    // window are dropped.
    if(lastAttempt.nonEmpty && lastAttempt.get.plusHours(1).getMillis >= new DateTime().getMillis) {
      None
    }
    else {
      try {
        val factory = new ConnectionFactory()
        factory.setHost(sys.env.getOrElse("RABBITMQ_HOST", "rabbitmq.example"))
        factory.setPort(ConnectionFactory.DEFAULT_AMQP_PORT)
        factory.setVirtualHost("graylog")
        factory.setUsername("graylog_user")
        factory.setPassword("<PASSWORD>")
        factory.setRequestedHeartbeat(0)

        Some(factory.newConnection())
      } catch {
        case ex: Exception =>
          lastAttempt = Some(new DateTime())
          Logger.error(ex.getMessage)
          Logger.error(ex.getStackTrace.mkString("\n"))
          // The failing call itself throws rather than returning None, so this exception reaches
          // the caller of sendTopicGrayLog.
          throw new Exception("RabbitMQ Connection to DT11 for Greylog failed")
      }
    }
  }

  def sendTopicGrayLog(message: String): Unit = {
    this.create() match {
      case None =>
      case Some(connection) =>
        try {
          val channel = connection.createChannel
          // A durable topic exchange and a queue of the same name are bound with "#", so every
          // routing key reaches the queue.
          channel.exchangeDeclare("graylog-messages", "topic", true)
          channel.queueDeclare("graylog-messages", true, false, false, null)
          channel.queueBind("graylog-messages", "graylog-messages", "#")
          channel.basicPublish("graylog-messages", "#", null, message.getBytes)
        } finally {
          connection.close()
        }
    }
  }
}
