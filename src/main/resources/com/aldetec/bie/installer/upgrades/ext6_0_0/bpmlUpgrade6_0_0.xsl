<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns a 5.x chain (chains/NAME.bpml) into a 6.0 package: one process named after the chain,
  started by an event action of that name, with the chain's actions, in order, inside the event
  action. BPMLTask then gives each inner action the extension attributes of its .ser file.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/">
    <xsl:variable name="chain" select="*/@name"/>
    <package targetNamespace="{$chain}">
      <process id="{generate-id(*)}" name="{$chain}">
        <context atomic="true">
          <property name="InputMessage" formatter="StandardXML"/>
        </context>
        <event activity="{$chain}" exclusive="false"/>
        <action id="{generate-id(/)}" name="{$chain}">
          <attributes>
            <extension name="activityName">eventAction</extension>
          </attributes>
          <input property="InputMessage" formatter="StandardXML"/>
          <xsl:for-each select="//action">
            <action id="{generate-id()}" name="{@name}" extensionAttributes="{@extensionAttributes}"/>
          </xsl:for-each>
        </action>
      </process>
    </package>
  </xsl:template>
</xsl:stylesheet>
