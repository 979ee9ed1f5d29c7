<?xml version="1.0" encoding="UTF-8"?>
<!-- The Ant script job's page: Ant's XmlLogger log (build_log.xml) as HTML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/build">
		<html>
			<head><title>Ant build</title></head>
			<body>
				<h1>Ant build</h1>
				<p>Time: <xsl:value-of select="@time"/></p>
				<xsl:choose>
					<xsl:when test="@error"><p><b>BUILD FAILED: <xsl:value-of select="@error"/></b></p></xsl:when>
					<xsl:otherwise><p><b>BUILD SUCCESSFUL</b></p></xsl:otherwise>
				</xsl:choose>
				<xsl:for-each select="target">
					<h2>Target <xsl:value-of select="@name"/> (<xsl:value-of select="@time"/>)</h2>
					<table border="1">
						<tr><th>Task</th><th>Priority</th><th>Message</th></tr>
						<xsl:for-each select="task/message[@priority != 'debug']">
							<tr>
								<td><xsl:value-of select="../@name"/></td>
								<td><xsl:value-of select="@priority"/></td>
								<td><pre><xsl:value-of select="."/></pre></td>
							</tr>
						</xsl:for-each>
					</table>
				</xsl:for-each>
				<xsl:if test="stacktrace"><h2>Stack trace</h2><pre><xsl:value-of select="stacktrace"/></pre></xsl:if>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
