<?xml version="1.0" encoding="UTF-8"?>
<!-- GCC compile report: the MakeMessage XML of XMLGCCReport as one HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/MakeMessage">
		<html>
			<head><title>GCC compile report</title></head>
			<body>
				<h1>GCC compile report</h1>
				<p>Duration: <xsl:value-of select="Information/@Duration"/>,
					commands: <xsl:value-of select="Information/@ResultMessage"/>,
					errors and warnings: <xsl:value-of select="Information/@ErrorMessage"/></p>
				<table border="1">
					<tr><th>Command</th><th>File</th><th>Kind</th><th>Message</th></tr>
					<xsl:for-each select="Message">
						<tr>
							<td><code><xsl:value-of select="GoodMessage"/></code></td>
							<td><xsl:value-of select="ClassName"/></td>
							<td>
								<xsl:choose>
									<xsl:when test="ErrorMessage">error</xsl:when>
									<xsl:when test="WarningMessage">warning</xsl:when>
									<xsl:otherwise>ok</xsl:otherwise>
								</xsl:choose>
							</td>
							<td><pre><xsl:value-of select="ErrorMessage/MessageBody | WarningMessage/MessageBody"/></pre></td>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
