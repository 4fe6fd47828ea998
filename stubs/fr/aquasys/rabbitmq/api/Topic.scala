// Stand-in for the maker's RabbitMQ library: hands each message of a topic exchange to initTopic's function.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, ConnectionFactory, DefaultConsumer, Envelope}
import play.api.Logger
import play.api.libs.json.{JsValue, Json}

trait Topic {
  def initTopic(): (String, (String, JsValue) => Unit)

  private val (exchange, handle) = initTopic()
  private val channel = new ConnectionFactory().newConnection().createChannel()
  channel.exchangeDeclare(exchange, "topic")
  private val queue = channel.queueDeclare().getQueue
  channel.queueBind(queue, exchange, "#")
  channel.basicConsume(queue, true, new DefaultConsumer(channel) {
    override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit =
      try handle(envelope.getRoutingKey, Json.parse(body))
      catch { case ex: Exception => Logger.error("Message on " + envelope.getRoutingKey + " failed", ex) }
  })
}
